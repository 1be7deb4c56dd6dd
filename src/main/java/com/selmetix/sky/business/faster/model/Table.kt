/*
 * The common table response: headers deserialize at position 0 with TableHeadersConverter as
 * parseClazz and content at position 1 with TableConverter. Both are returned unchanged to the
 * base class lookups.
 */
package com.selmetix.sky.business.faster.model

import sky.faster.cell.TableContent
import com.selmetix.sky.business.faster.converter.TableConverter
import com.selmetix.sky.business.faster.converter.TableHeadersConverter
import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

open class Table : BaseTableRsp() {
    @SerialUnits(SerialUnit(0), parseClazz = TableHeadersConverter::class)
    var tableHeaderList: List<TableHeader> = ArrayList()

    @SerialUnits(SerialUnit(1), parseClazz = TableConverter::class)
    var table: TableContent = TableContent()

    override fun getHeaders(): List<TableHeader> {
        return tableHeaderList
    }

    override fun getTableContent(): TableContent? {
        return table
    }
}
