package app.pinyin

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 输入框文字变化监听，回调变化后的文字。
 */
object TextWatcherHelper {

    @JvmStatic
    fun afterTextChanged(editText: EditText, onChanged: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onChanged(s?.toString() ?: "")
            }
        })
    }

    @JvmStatic
    fun onTextChanged(editText: EditText, onChanged: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
