/*
 * Describes one column: subclasses supply the type code, unit, name and key, and the base maps the
 * type code to a value class through CellDefaults. It also carries timing counters that toString
 * prints.
 */
package com.selmetix.sky.business.faster.model

import sky.faster.cell.CellDefaults
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

/***
 * This class is for header description.
 */
abstract class TableHeader : SkySerialList, SelfDefineStruct {
    abstract fun getCellType(): Short

    abstract fun getCellUnit(): String?

    abstract fun getColName(): String?

    abstract fun getCellKey(): String?

    val cellTypeClazz: Class<*>
        get() = CellDefaults.typeForCode(getCellType().toInt())

    /**
     * Uses the passed type, not getCellType, and treats a value as null when
     * CellDefaults.isMaxValue reports it as the maximum for that type.
     */
    fun isNullValue(cellInfoType: Int, value: Any?): Boolean {
        return CellDefaults.isMaxValue(cellInfoType, value)
    }



    var headerType: Short = 0

    var nullValueCont: Int = 0


     /**
      * The cost counters hold nanoseconds; getCost divides them by 1,000,000 to print
      * milliseconds.
      */
     var totalColumnCost: Long= 0

     var serialCost: Long= 0

      var equalCost: Long= 0

      var createCost: Long= 0

      var addCost: Long= 0

    /**
     * Returns an empty string unless totalColumnCost is positive, and prints each zero sub-cost as
     * --. Example: a totalColumnCost of 2,500,000 prints costTime=2.5ms.
     */
    private fun getCost(): String {
        if (totalColumnCost <= 0) {
            return ""
        } else {
            return ("costTime=" + (totalColumnCost / 1000000.0f) + "ms, serialCost="
                    + (if (serialCost == 0L) "--" else ((serialCost / 1000000.0f))) + "ms, equalCost="
                    + (if (equalCost == 0L) "--" else ((equalCost / 1000000.0f))) + "ms, createCost="
                    + (if (createCost == 0L) "--" else ((createCost / 1000000.0f))) + "ms, addCost="
                    + (if (addCost == 0L) "--" else ((addCost / 1000000.0f))) + "ms, nullValueCont=" + nullValueCont)
        }
    }

    override fun toString(): String {
        return "headerType=" + this.headerType + ", cellType=" + cellTypeClazz.simpleName + ", " + getCost() + ", cellUnit=" + getCellUnit() +
                ", colKey=" + getCellKey() + ", colName=" + getColName() + " \n"
    }

    override fun toCacheClazz(): Boolean {
        return true
    }
}
