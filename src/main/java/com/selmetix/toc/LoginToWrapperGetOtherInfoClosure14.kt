package com.selmetix.toc

import sky.client.SkyRequestInfo

class LoginToWrapperGetOtherInfoClosure14(private val config: SkyRequestInfo) :
  () -> String {
  override fun invoke(): String = config.network
}
