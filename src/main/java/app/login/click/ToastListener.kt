/*
 * Replaces LoginToast's built-in display for text and string-resource toasts.
 */
package app.login.click

interface ToastListener {
    fun showText(text: String)
    fun showResId(strId: Int)
}
