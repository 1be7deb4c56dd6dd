/*
 * A no-argument string function that forwards each call to DeviceInfo.getMacAddress.
 */
package com.selmetix.toc

import app.util.DeviceInfo

object LoginToWrapperGetOtherInfoClosure13 : () -> String {
  override fun invoke(): String = DeviceInfo.getMacAddress()
}
