package app.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskTransformation extends PasswordTransformationMethod {
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        return new MaskedCharSequence(charSequence);
    }

    public static class MaskedCharSequence implements CharSequence {
        public final CharSequence source;

        public MaskedCharSequence(CharSequence charSequence) {
            this.source = charSequence;
        }

        public int length() {
            return this.source.length();
        }

        public char charAt(int i) {
            return '*';
        }

        public CharSequence subSequence(int start, int end) {
            return this.source.subSequence(start, end);
        }

        public String toString() {
            return this.source.toString();
        }
    }
}
