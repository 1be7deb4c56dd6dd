/*
 * Holds a remote call's outcome: success flag and result text.
 */
package com.selmetix.process.data

import com.selmetix.init.iface.IData

class RemoteResponse : IData {
    var isSuccess: Boolean = true
    var result: String = ""
}
