/*
 * Describes a record's layout: its byte size, column count, per-column FieldInfo, and lookup of a
 * column index by name.
 */
package com.selmetix.cosmos.tbapi2;

public interface ITableMeta
{
    // 获得当前这整个table的记录长多少
    int getRecordSize();

    //! 得到当前的所有字段信息
    public FieldInfo getFieldInfo(int realCol);


    //! 获得当前的列数
    int getFieldCount();

    //! 获得列名为字段的索引,-1代表没有
    int getColumnIndex(String colName);
};
