/*
 * Declares how a JavaScript bridge object receives its ReactHandler.
 */
package com.selmetix.shell.jsintf

import com.selmetix.init.iface.IData
import com.selmetix.shell.handler.ReactHandler

interface IWindJsInterface : IData {

    fun setShellProxy(converter: ReactHandler)

}
