package com.selmetix.toc

import sky.client.SkyRequestInfo

class LoginToWrapperGetVisaHeadMessageClosure4(private val config: SkyRequestInfo) :
  () -> String {
  override fun invoke(): String = config.network
}
