/*
 * Response shape whose payload is a raw byte array alongside status, cost and trace id, all tagged
 * for the Sky serializer.
 */
package com.selmetix.sky.business.dataplatform

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

/**
 *
 * 返回大字节数组
 */
class ResponseByteModel : SkySerialList, SelfDefineStruct {

    /**
     * The SerialUnit indexes differ from declaration order: status 0, cost 1, traceId 2, data 3.
     */
    @field:SerialUnits(SerialUnit(0))
    var status: Short = 0

    @field:SerialUnits(SerialUnit(2))
    var traceId: String = ""

    @field:SerialUnits(SerialUnit(1))
    var cost: Int = 0

    @field:SerialUnits(SerialUnit(3))
    var data: ByteArray? = null

    override fun isFromProtocal(): Boolean {
        return true
    }
}
