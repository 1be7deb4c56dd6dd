/*
 * Wraps one byte array as a serial list structure. Its only field is bound to serial unit 0
 * through the annotations.
 */
package com.selmetix.wfc.enterprise.login

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList

class ByteArrayResp : SkySerialList, SelfDefineStruct {
    @SerialUnits(SerialUnit(0))
    var bytes: ByteArray? = null
}
