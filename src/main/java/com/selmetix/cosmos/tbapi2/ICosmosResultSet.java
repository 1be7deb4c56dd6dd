/*
 * A row cursor over the records of a result: position it with absolute, first or next, then read
 * columns of the current row by index with the getter that matches the column's DataType.
 * getColumnIndex turns a column name into that index, and getTableMeta describes the columns.
 */
package com.selmetix.cosmos.tbapi2;

import java.io.IOException;

public interface ICosmosResultSet {
    ITableMeta getTableMeta();

    int getRecordCount();

    //! 获得指定位置的标志
    // @param nIndex：0开始
    byte getFlag(int nIndex);


    //! 设置当前行位置,0开始
    boolean absolute(int row);

    //获得指定字段的值(示例string)，必须首先调用absolute定位
    //! 从指定列，获得字段的字符串数据
    String getString(int nCol) throws IOException;

    // 获得指定的当前行数据的字段的原始值
    int getInt(int nCol);

    long getLong(int nCol);

    byte getByte(int nCol);

    short getShort(int nCol);

    double getPrice64(int nCol);

    float getFloat(int nCol);

    double getDouble(int nCol);

    long getLTCTime(int nCol);

    //!< 获得指定当前行数据的变长字段值
    String getVString(int nCol) throws IOException;

    String getDict(int nCol);

    LongThumbNail getThumbNail(int nCol);

    int getCurRow();

    int getColumnIndex(String name);

    boolean first();

    boolean next();

    /**
     * Holds a thumbnail as an array of longs, together with a section count and a section capacity
     * that subclasses supply.
     */
    abstract class LongThumbNail {
        public abstract int getSecNum();

        public abstract int getSecCapacity();
        public abstract long[] getArray();
    }
}
