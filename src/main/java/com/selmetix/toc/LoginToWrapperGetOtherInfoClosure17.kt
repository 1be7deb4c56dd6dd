/*
 * A no-argument string function that returns DeviceInfo.getUniqueId on every call.
 */
package com.selmetix.toc

import app.util.DeviceInfo

object LoginToWrapperGetOtherInfoClosure17 : () -> String {
  override fun invoke(): String = DeviceInfo.getUniqueId()
}
