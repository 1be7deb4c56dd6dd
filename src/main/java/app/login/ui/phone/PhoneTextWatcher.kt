/*
 * Copies every text change of the watched field into LiteCache under "phone_number", after the
 * ByteLimitTextWatcher base, built with 25, handles it.
 */
package app.login.ui.phone

import android.widget.EditText
import com.selmetix.util.LiteCache

internal class PhoneTextWatcher constructor(editText: EditText) : ByteLimitTextWatcher(
    25, editText
) {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        LiteCache.saveCache("phone_number", s.toString())
    }
}
