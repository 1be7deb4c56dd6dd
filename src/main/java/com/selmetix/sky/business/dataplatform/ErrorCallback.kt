/*
 * Wraps a request call and its serial number as a plain () -> Unit, so it can be passed wherever a
 * no-argument callback is expected.
 */
package com.selmetix.sky.business.dataplatform

import com.selmetix.sky.business.faster.model.BaseTableRsp
import com.selmetix.sky.protocol.processor.IRequestCall

/**
 * 以错误码 -1 通知该序号的请求失败
 */
class ErrorCallback(private val call: IRequestCall<BaseTableRsp>, private val serialNum: Int) : () -> Unit {
    override fun invoke() {
        call.error(-1, serialNum)
    }
}
