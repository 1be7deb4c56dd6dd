/*
 * Describes an outgoing data-platform request: service id, version and payload, plus a parse mode,
 * a referrer string built from client info, and a trace id.
 */
package com.selmetix.sky.business.dataplatform

import com.selmetix.init.iface.IData
import com.selmetix.sky.protocol.model.HugeString
import app.base.common.util.AppInfo
import app.init.InitManager
import java.util.UUID

data class RequestModel(var serviceId: Long, var version: String = "1.0", var param: HugeString) : IData {

    var parseMode: Int = 1
    var refertype: String = "WFTAND.AND:[" + AppInfo.getClientInfo() + "]"
    /**
     * Each instance gets the fixed trace id "pierce" when InitManager reports pierce enabled;
     * otherwise it gets a fresh random UUID at construction.
     */
    var traceId: String = if (InitManager.isPierceEnabled()) {
        "pierce"
    } else {
        UUID.randomUUID().toString()
    }
}
