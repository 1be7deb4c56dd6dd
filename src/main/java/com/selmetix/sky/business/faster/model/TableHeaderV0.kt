/*
 * Header form that serializes only type code, unit and key at positions 0 to 2; no column name is
 * read, so getColName always returns an empty string.
 */
package com.selmetix.sky.business.faster.model

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

class TableHeaderV0 : TableHeader() {
    @SerialUnits(SerialUnit(0))
    internal var cellType: Short = 0

    @SerialUnits(SerialUnit(1))
    internal var cellUnit: String = ""

    @SerialUnits(SerialUnit(2))
    internal var colKey: String = ""

    override fun getColName(): String {
        return ""
    }

    override fun getCellKey(): String {
        return colKey
    }

    override fun getCellType(): Short {
        return cellType
    }

    override fun getCellUnit(): String {
        return cellUnit
    }
}
