/*
 * Table response whose content is decoded through TableConverter, while its column headers are
 * kept locally and filled through setLocalHeaders instead of from serialized fields.
 */
package com.selmetix.sky.business.faster.model

import sky.faster.cell.TableContent
import com.selmetix.sky.business.faster.converter.TableConverter
import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

open class TableNoHeader : TableRspNoHeader() {

    @SerialUnits(SerialUnit(0), parseClazz = TableConverter::class)
    var table: TableContent = TableContent()

    /**
     * Has no SerialUnits annotation, and getHeaders hands out this same mutable list.
     */
    var localHeaderList = mutableListOf<TableHeader>()

    override fun getHeaders(): List<TableHeader> {
        return localHeaderList
    }

    /**
     * Replaces any earlier headers with a copy of the given elements.
     */
    override fun setLocalHeaders(headers: List<TableHeader>) {
        localHeaderList.clear()
        localHeaderList.addAll(headers)
    }

    override fun getTableContent(): TableContent {
        return table
    }
}
