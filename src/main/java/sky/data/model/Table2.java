package sky.data.model;

import java.util.Vector;

/**
 * 表格接口
 * 定义表格的基本操作
 */
public interface Table2 {
    /**
     * 获取指定索引的值
     * @param tableIdx 表索引
     * @return short值
     */
    short getShortAt(int tableIdx);

    /**
     * 设置当前表
     * @param tableIdx 表索引
     */
    void setCurrent(int tableIdx);

    /**
     * 检查是否包含指定ID
     * @param id 记录ID
     * @return 是否包含
     */
    boolean contains(short id);

    /**
     * 获取所有项目
     * @return 项目向量
     */
    Vector getItems();

    /**
     * 删除指定ID的记录
     * @param id 记录ID
     * @return 是否删除成功
     */
    boolean remove(short id);

    /**
     * 复制表格
     * @return 复制的表格
     */
    Table2 copy();

    /**
     * 获取总数
     * @return 总数
     */
    int getCount();
}
