package com.selmetix.toc

import app.device.DeviceId

object LoginToWrapperGetOtherInfoClosure4 : () -> String {
  override fun invoke(): String = DeviceId.getMacAddress()
}
