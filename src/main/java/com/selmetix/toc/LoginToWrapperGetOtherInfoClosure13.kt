package com.selmetix.toc

import app.device.DeviceId

object LoginToWrapperGetOtherInfoClosure13 : () -> String {
  override fun invoke(): String = DeviceId.getMacAddress()
}
