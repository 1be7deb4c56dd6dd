/*
 * Base for table responses that pair a TableMeta with headers and content supplied by subclasses
 * through getHeaders and getTableContent. Lookups, counts, merging and toString all go through
 * those two methods, so a subclass without content reports its column count from its headers and
 * zero rows.
 */
package com.selmetix.sky.business.faster.model

import sky.faster.cell.TableCell
import sky.faster.cell.TableContent
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

abstract class BaseTableRsp : SkySerialList, SelfDefineStruct {
    var tableMeta: TableMeta = TableMeta()

    val tableType get() = tableMeta.tableType

    /**
     * Internal, so only this module's parsing code replaces the meta, which BusinessRsp does after
     * creating the table.
     */
    internal fun setTableMeta(agreement: TableMeta) {
        this.tableMeta = agreement
    }

    fun getHeader(column: Int): TableHeader? {
        // An index past the last header gives null instead of throwing.
        return if (column >= getHeaders().size) null else getHeaders()[column]
    }

    fun getHeader(key: String): TableHeader? {
        for (header in getHeaders()) {
            if (key == header.getCellKey()) {
                return header
            }
        }
        return null
    }

    fun getColumnCount() = getTableContent()?.columnCount ?: getHeaders().size
    fun getRowCount() = getTableContent()?.rowCount ?: 0
    fun getCellByKey(row: Int, key: String): TableCell? {
        return getTableContent()?.getCell(row, key)
    }

    abstract fun getHeaders(): List<TableHeader>
    abstract fun getTableContent(): TableContent?

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseTableRsp> getValue(clazz: Class<T>): T? {
        // Only an exact runtime class match succeeds; a subclass of clazz gives null.
        return if (javaClass == clazz) this as T else null
    }

    override fun toString(): String {
        return "Response: $tableMeta \n tableHeaders: ${getHeaders()}\n" +
                " tableContent :${getTableContent()}" +
                " \n"
    }

    fun append(table: BaseTableRsp) {
        getTableContent()?.merge(table.getTableContent())
    }

    override fun toCacheClazz(): Boolean {
        return true
    }
}
