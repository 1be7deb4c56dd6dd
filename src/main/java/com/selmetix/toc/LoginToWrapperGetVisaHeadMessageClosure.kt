/*
 * A singleton string function whose value comes from DeviceInfo.getMacAddress on each invocation.
 */
package com.selmetix.toc

import app.util.DeviceInfo

object LoginToWrapperGetVisaHeadMessageClosure : () -> String {
  override fun invoke(): String = DeviceInfo.getMacAddress()
}
