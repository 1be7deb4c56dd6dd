/*
 * One received table packet, bundling its column metadata, named properties and row cursor with
 * setters and getters. Adding getRowBegin to a row's position gives that row's real record number.
 */
package com.selmetix.cosmos.tbapi2;

public interface ITableFrame {

    ITableMeta getTableMeta();

    ITableProperties getTableProperties();

    //! 获得当前的包的偏移信息,加以后，就是每条record real的列表
    int getRowBegin();


    //! 获得当前包的总记录，以便获得该record的实际行号
    int getTotalRecords();


    //! 获得整个包的查询耗时，不包含排队和编码解码,单位毫秒
    short getQueryTime();

    //! 获得AA上的耗时,单位毫秒
    short getCoordQueryTime();
    void setTableMeta(ITableMeta tb);
    void setTableProperties(ITableProperties tp);
    ICosmosResultSet getCosmosResultSet();
    void setCosmosResultSet(ICosmosResultSet rs);
}
