/*
 * Metadata for a serialized table, where the SerialUnit indices, not the declaration order, set
 * the field order given in the note below. cellBytesLength subtracts 6 from dataLength, the size
 * of version, compressType and type, so a dataLength of 100 gives 94, and a dataLength under 6
 * gives a negative value.
 */
package com.selmetix.sky.business.faster.model

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

/**
 * 字段顺序：
 * tableKey(var) + dataLength(4) + version(2) + compressType(2) + type(2)
 */
class TableMeta : SkySerialList, SelfDefineStruct {

    companion object {
        const val TYPE_TABLE: Short = 1
        const val TYPE_PAGE_TABLE: Short = 2
    }

    @SerialUnits(SerialUnit(1))
    private var dataLength = 0

    @SerialUnits(SerialUnit(2))
    var version: Short = 0

    @SerialUnits(SerialUnit(3))
    var compressType: Short = 0

    @SerialUnits(SerialUnit(0))
    var tableKey: String = ""

    /**
     * Defaults to TYPE_TABLE, and TYPE_PAGE_TABLE is the only other constant defined.
     */
    @SerialUnits(SerialUnit(4))
    var type: Short = TYPE_TABLE

    // dataLength 扣除头部字段后的单元格数据长度
    val cellBytesLength: Int
        get() = dataLength - 4 - 2

    /**
     * Read-only alias of type.
     */
    val tableType: Short
        get() = type

    override fun toString(): String {
        return "TableMeta: tableKey=$tableKey " +
                "length=$cellBytesLength " +
                "version=$version" +
                " tableType=$tableType" +
                "}"
    }

    override fun toCacheClazz(): Boolean {
        return true
    }
}
