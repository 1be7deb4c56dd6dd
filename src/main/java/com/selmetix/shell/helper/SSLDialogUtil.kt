/*
 * Decides how a WebView responds to an SSL certificate error. If the global ssl switch is on, the
 * error is accepted at once. Otherwise a dialog explains the error and calls the agree or cancel
 * function. A view tag makes the dialog appear at most once per WebView, and the four-argument
 * overload supplies handler.cancel() as the cancel action.
 */
package com.selmetix.shell.helper

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import app.dialog.DialogBuilder
import app.init.InitManager
import app.jump.value.ScreenStateManager
import app.res.StringRes
import app.util.AppContext
import app.webview.ids.WebviewStringIds
import app.webview.ids.WebviewTagIds
import kotlin.jvm.JvmStatic

object SSLDialogUtil {
    @JvmStatic
    fun handleSslError(
        webView: WebView,
        handler: SslErrorHandler,
        error: SslError,
        agreeFunction: (SslErrorHandler) -> Void?
    ) {
        // Uses a default cancel action that cancels the handler. It returns null because the
        // lambdas are typed to return Void?.
        handleSslError(webView, handler, error, { handler.cancel(); null }, agreeFunction)
    }

    @JvmStatic
    fun sslErrorMessage(error: SslError): String {
        var description = ""
        when (error.getPrimaryError()) {
            SslError.SSL_NOTYETVALID -> description =
                AppContext.getString(WebviewStringIds.ssl_notyetvalid)

            SslError.SSL_EXPIRED -> description = AppContext.getString(WebviewStringIds.ssl_expired)
            SslError.SSL_IDMISMATCH -> description =
                AppContext.getString(WebviewStringIds.ssl_idmismatch)

            SslError.SSL_UNTRUSTED -> description =
                AppContext.getString(WebviewStringIds.ssl_untrusted)

            SslError.SSL_DATE_INVALID -> description =
                AppContext.getString(WebviewStringIds.ssl_date_invalid)

            else -> description =
                AppContext.getString(WebviewStringIds.ssl_certificate_error)
        }
        description = description + "\n" + AppContext.getString(WebviewStringIds.ssl_tip)
        return description
    }

    @JvmStatic
    fun handleSslError(
        webView: WebView,
        handler: SslErrorHandler,
        error: SslError,
        cancelFunction: (SslErrorHandler) -> Void?,
        agreeFunction: (SslErrorHandler) -> Void?
    ) {
        // When the switch is on, the error is accepted without asking the user.
        if (ScreenStateManager.sslSwitch) {
            agreeFunction(handler)
            return
        }
        // The tag records that a dialog was already shown for this WebView. When it is true, later
        // errors return without a dialog and without calling either function.
        val tag = webView.getTag(WebviewTagIds.tag_webview_ssl_tip)
        if (tag is Boolean && tag) {
            return
        }
        webView.setTag(WebviewTagIds.tag_webview_ssl_tip, true)
        // If no DialogBuilder service is registered, nothing is shown and neither function runs,
        // even though the tag has already been set.
        InitManager.getConfig().getService(DialogBuilder::class.java)?.apply {
            attachTo(webView.context)
            setTitle(AppContext.getString(StringRes.tips))
            setMessage(sslErrorMessage(error))
            setPositiveButton(
                AppContext.getString(WebviewStringIds.ssl_ok),
                { dialog, which -> agreeFunction(handler) })
            setNegativeButton(AppContext.getString(WebviewStringIds.ssl_cancel),
                { dialog, which -> cancelFunction(handler) })
            show()
        }
    }
}
