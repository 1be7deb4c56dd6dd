package com.selmetix.toc

import app.device.DeviceId

object LoginToWrapperGetVisaHeadMessageClosure : () -> String {
  override fun invoke(): String = DeviceId.getMacAddress()
}
