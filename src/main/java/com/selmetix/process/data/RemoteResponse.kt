package com.selmetix.process.data

import base.data.IData

class RemoteResponse : IData {
    var isSuccess: Boolean = true
    var result: String = ""
}
