/*
 * Wraps the shared AlertPresenter so that callers pass the message, type, width and height
 * directly rather than building an AlertConfig themselves.
 */
package com.selmetix.util.alertutil

import alertkit.ui.dialog.core.AlertConfig
import alertkit.ui.dialog.core.AlertPresenter

object AlertUtils {

    fun showAlert(msg: String, type: Int, width: Int, height: Int) {
        AlertPresenter.instance.show(msg, AlertConfig(type = type, width = width, height = height))
    }

    enum class DialogButtonMode {
        DEFAULT,
        POSITIVE_ONLY,
        NEGATIVE_ONLY
    }
}
