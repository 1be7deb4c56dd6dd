/*
 * A singleton string function whose value comes from DeviceInfo.getUniqueId on each invocation.
 */
package com.selmetix.toc

import app.util.DeviceInfo

object LoginToWrapperGetVisaHeadMessageClosure2 : () -> String {
  override fun invoke(): String = DeviceInfo.getUniqueId()
}
