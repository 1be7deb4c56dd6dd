package com.selmetix.toc

import app.login.SessionStore

object LoginToWrapperGetOtherInfoClosure17 : () -> String {
  override fun invoke(): String = SessionStore.instance.clearSessionId()
}
