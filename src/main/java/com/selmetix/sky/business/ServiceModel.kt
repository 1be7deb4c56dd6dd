/*
 * Holds a service's id, version, command and mutable enable flag as IData.
 */
package com.selmetix.sky.business

import com.selmetix.init.iface.IData

data class ServiceModel(val id: String, val version: String = "1.0", val command: String = "", var enable: Boolean = false) :
    IData
