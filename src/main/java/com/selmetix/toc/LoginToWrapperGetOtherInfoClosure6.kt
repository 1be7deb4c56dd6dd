/*
 * Yields DeviceInfo.getMaxMemory as text, converted by appending it to an empty string.
 */
package com.selmetix.toc

import app.util.DeviceInfo
import sky.client.SkyRequestInfo

class LoginToWrapperGetOtherInfoClosure6(private val config: SkyRequestInfo) :
  () -> String {
  override fun invoke(): String = "" + DeviceInfo.getMaxMemory()
}
