/*
 * Returns Build.MANUFACTURER, the device maker's name, each time it is invoked.
 */
package com.selmetix.toc

import android.os.Build

object LoginToWrapperGetOtherInfoClosure3 : () -> String {
  override fun invoke(): String = Build.MANUFACTURER
}
