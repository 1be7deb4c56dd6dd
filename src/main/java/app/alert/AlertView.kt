/*
 * Declares how an alert view supplies the FrameLayout parameters used to place it.
 */
package app.alert

import android.widget.FrameLayout

interface AlertView {
    fun getLayoutConfig(): FrameLayout.LayoutParams
}
