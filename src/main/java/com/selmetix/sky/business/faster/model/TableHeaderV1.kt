/*
 * Column header model whose four fields are read and written by the serial layer in SerialUnit
 * index order: cellType, cellUnit, colKey, colName.
 */
package com.selmetix.sky.business.faster.model

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

class TableHeaderV1 : TableHeader() {

    @SerialUnits(SerialUnit(0))
    internal var cellType: Short = 0

    @SerialUnits(SerialUnit(1))
    internal var cellUnit: String = ""

    @SerialUnits(SerialUnit(2))
    internal var colKey: String = ""

    /**
     * The cell key given to TableHeader callers is the column key.
     */
    override fun getCellKey(): String = colKey

    @SerialUnits(SerialUnit(3))
    internal var colName: String = ""

    override fun getCellType(): Short = cellType

    override fun getCellUnit(): String = cellUnit

    override fun getColName(): String = colName
}
