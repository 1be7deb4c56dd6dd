/*
 * Receives either a parsed protocol response or an error message with a numeric code.
 */
package app.privacy.protocol

import com.selmetix.wfc.enterprise.protocal.data.ProtocolResp

interface ProtocolCallback {
    fun onSuccess(resp: ProtocolResp)
    fun error(msg:String, errorCode:Int)
}
