package sky.data.model;

/**
 * 数据库操作接口
 * 定义数据库的基本操作方法
 */
public interface Database {
    /**
     * 打开指定索引的游标
     * @param type 游标类型
     * @return 游标接口
     */
    Cursor2 openCursor(int type);

    /**
     * 选择指定索引的记录
     * @param index 记录索引
     */
    void select(int index);

    /**
     * 获取数据库大小
     * @return 数据库大小
     */
    int getSize();

    /**
     * 查找指定ID的记录
     * @param id 记录ID
     * @return 记录索引
     */
    int lookup(int id);

    /**
     * 获取标志位
     *
     * @return 标志位值
     */
    byte getFlags();

    /**
     * 打开指定索引的表格
     * @param type 表格类型
     * @return 表格接口
     */
    Table2 openTable(int type);
}
