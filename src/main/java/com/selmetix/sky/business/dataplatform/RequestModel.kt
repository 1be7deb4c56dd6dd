package com.selmetix.sky.business.dataplatform

import base.data.IData
import com.selmetix.sky.protocol.model.HugeString
import core.app.env.info.AppInfo
import app.init.InitManager
import java.util.UUID

data class RequestModel(var serviceId: Long, var version: String = "1.0", var param: HugeString) : IData {

    var parseMode: Int = 1
    var refertype: String = "WFTAND.AND:[" + AppInfo.getClientInfo() + "]"
    var traceId: String = if (InitManager.isPierceEnabled()) {
        "pierce"
    } else {
        UUID.randomUUID().toString()
    }
}
