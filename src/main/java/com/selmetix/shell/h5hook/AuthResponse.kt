/*
 * Holds a response string and an integer status that are serialized in field order 0 and 1, and
 * reports itself as coming from the protocol.
 */
package com.selmetix.shell.h5hook

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList
import com.selmetix.sky.protocol.model.HugeString

class AuthResponse : SkySerialList, SelfDefineStruct {
    @SerialUnits(SerialUnit(0))
    var response: HugeString? = null

    @SerialUnits(SerialUnit(1))
    var status: Int = 0

    override fun isFromProtocal(): Boolean {
        return true
    }

}
