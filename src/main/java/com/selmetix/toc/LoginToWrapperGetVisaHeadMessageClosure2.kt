package com.selmetix.toc

import app.login.SessionStore

object LoginToWrapperGetVisaHeadMessageClosure2 : () -> String {
  override fun invoke(): String = SessionStore.instance.clearSessionId()
}
