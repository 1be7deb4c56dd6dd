package sky.data.model;

import java.util.Vector;

/**
 * 游标接口
 * 定义数据库游标的基本操作
 */
public interface Cursor2 {
    /**
     * 获取指定索引的short值
     * @param index 索引
     * @return short值
     */
    short getShortAt(int index);

    /**
     * 设置监听器
     * @param listener 行监听器
     */
    void setListener(RowListener listener);

    /**
     * 获取范围数据
     * @param start 起始索引
     * @return 数据向量
     */
    Vector getRange(int start);

    /**
     * 根据ID放置名称
     * @param id 记录ID
     * @param name 名称
     */
    void putName(short id, String name);

    /**
     * 获取监听器
     * @return 行监听器
     */
    RowListener getListener();

    /**
     * 放置指定ID的数据项
     * @param id 记录ID
     * @param items 数据项向量
     */
    void putItems(short id, Vector items);

    /**
     * 获取所有行
     * @return 数据行向量
     */
    Vector getRows();

    /**
     * 获取记录数
     * @return 总记录数
     */
    int getCount();
}
