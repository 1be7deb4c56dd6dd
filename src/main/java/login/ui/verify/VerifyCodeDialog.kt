/*
 * Dialog that hosts the verification view from VerifyCodeHelper in a centered vertical layout and
 * relays its outcome to callback. A token or error from the view is forwarded and the dialog then
 * closes itself. Cancelling reports an error instead.
 */
package login.ui.verify

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.callback.ValueCallback2
import com.selmetix.login.ui.verify.VerifyCodeHelper

class VerifyCodeDialog : DialogFragment() {

    var callback: ValueCallback2<String>? = null

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling reports type -1 with an empty description.
        callback?.onError(-1, "");
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        root.addView(VerifyCodeHelper.createView(inflater.context, object : ValueCallback2<String> {
            override fun onError(type: Int, desc: String) {
                callback?.onError(type, desc)
                dismiss()
            }

            override fun call(token: String) {
                callback?.call(token)
                dismiss()
            }
        }))
        return root
    }

    /**
     * Runs on every close path, including cancel and the dismiss() calls made from the view's
     * callback, so the helper is always reset.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        VerifyCodeHelper.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // callback is a plain field and is not saved, so a dialog the system recreates has none
        // and closes at once.
        if (callback == null) {
            dismiss()
        }
    }
}
