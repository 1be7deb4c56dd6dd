/*
 * Carries a command request: ids, raw body with size, version, change flag and a timeout
 * defaulting to 10000.
 */
package com.selmetix.process.data.sky

import com.selmetix.init.iface.IData

class SkySerializableRequest : IData {
    var bodysize: Int = 0
    var commandId: Int = 0
    var appClass: Int = 0
    var body: ByteArray? = null
    var outTime: Int = 10000
    var cmdVersion: Int = 0
    var isChangeCmd: Boolean = false
}
