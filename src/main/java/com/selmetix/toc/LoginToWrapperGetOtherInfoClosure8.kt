package com.selmetix.toc

import app.login.SessionStore

object LoginToWrapperGetOtherInfoClosure8 : () -> String {
  override fun invoke(): String = SessionStore.instance.clearSessionId()
}
