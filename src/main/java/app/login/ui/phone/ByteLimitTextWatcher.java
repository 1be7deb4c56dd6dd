/*
 * Limits an EditText to a weighted length: a char whose UTF-8 form is one byte counts 1, and any
 * longer one counts 2, or 1 when wideCharAsTwo is false. On every edit, onTextChanged recounts the
 * whole text with countBytes. When the count exceeds maxBytes, it swaps in the longest prefix that
 * truncateToByteLimit keeps and puts the cursor back, clamped to the new length.
 */
package app.login.ui.phone;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

public class ByteLimitTextWatcher implements TextWatcher {
    public final int maxBytes;
    public final boolean wideCharAsTwo;
    public final EditText editText;

    /**
     * Defaults to counting multi-byte chars as two.
     */
    public ByteLimitTextWatcher(int maxBytes, EditText editText) {
        this(maxBytes, editText, true);
    }

    public ByteLimitTextWatcher(int maxBytes, EditText editText, boolean wideCharAsTwo) {
        this.maxBytes = maxBytes;
        this.wideCharAsTwo = wideCharAsTwo;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = this.editText.getText();
        String text = editable + "";

        int byteCount = countBytes(text, this.wideCharAsTwo);

        if (byteCount > this.maxBytes) {
            // Read before setText, which replaces the text and loses the old cursor position.
            int selectionIndex = Selection.getSelectionEnd(editable);
            String truncated = truncateToByteLimit(editable.toString(), this.maxBytes, this.wideCharAsTwo);
            // setText fires the attached watchers again; the new text is within maxBytes by
            // construction, so that nested call leaves it unchanged.
            this.editText.setText(truncated);

            Editable newEditable = this.editText.getText();
            Selection.setSelection(newEditable, selectionIndex > newEditable.length() ? newEditable.length() : selectionIndex);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public static String truncateToByteLimit(String src, int maxBytes, boolean wideCharAsTwo) {
        int byteLen = 0;  // 当前计数
        StringBuilder builder = new StringBuilder();
        for (int i = 0, n = src.length(); i < n; i++) {
            // Counts per UTF-16 unit: a lone surrogate encodes to one replacement byte, so a
            // character outside the BMP counts as 1+1 whatever the flag.
            String ch = src.substring(i, i + 1);
            byte[] bytes_ch = ch.getBytes(StandardCharsets.UTF_8); // 获取当前对应的字节
            int ch_bytelen = bytes_ch.length; // 当前字符字节长度
            if (ch_bytelen == 1) {
                byteLen++;
            } else if (ch_bytelen > 1) {
                byteLen += (wideCharAsTwo ? 2 : 1);
            }
            // Stops at the first char that overflows, so the result is a prefix. Example with
            // maxBytes 4 and wide chars as two: "ab中c" runs 1, 2, 4, 5, so the result is "ab中".
            if (byteLen > maxBytes) {
                break;
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static int countBytes(String src, boolean wideCharAsTwo) {
        int byteLen = 0;  // 当前计数
        for (int i = 0, n = src.length(); i < n; i++) {
            String ch = src.substring(i, i + 1);
            byte[] bytes_ch = ch.getBytes(StandardCharsets.UTF_8); // 获取当前对应的字节
            int ch_bytelen = bytes_ch.length; // 当前字符字节长度
            if (ch_bytelen == 1) {
                byteLen++;
            } else if (ch_bytelen > 1) {
                byteLen += (wideCharAsTwo ? 2 : 1);
            }
        }
        return byteLen;
    }
}
