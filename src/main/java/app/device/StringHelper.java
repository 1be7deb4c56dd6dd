/*
 * Small string helpers: two getters that strip every '&' from fixed constants, random alphanumeric
 * generators (DeviceId.getFingerprint uses one for padding), a regex replace wrapper and a
 * per-character XOR.
 */
package app.device;

import android.text.TextUtils;

import java.util.Random;

public class StringHelper {
    private static final String SESSION_ID_KEY = "w&i&n&d.s&e&s&s&i&o&n&i&d";

    public static String getSessionIdKey() {
        return SESSION_ID_KEY.replaceAll("&", "");
    }

    /**
     * Follows String.replaceAll, so regex is a Java pattern, and '$' and '\' in replacement act as
     * group references and escapes.
     */
    public static String replacePattern(String str, String regex, String replacement) {
        return str.replaceAll(regex, replacement);
    }

    public static String getSessionIdKeyAlt() {
        return "w&i&n&d&s&e&s&s&i&o&n&i&d".replaceAll("&", "");
    }

    public static String randomAlphaNum12() {
        Random random = new Random();
        char[] buffer = new char[12];
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = chars.charAt(random.nextInt(chars.length()));
        }
        return new String(buffer);
    }

    /**
     * Draws each character uniformly from the 62 digits and letters with java.util.Random; a
     * length of 0 gives "" and a negative length throws NegativeArraySizeException.
     */
    public static String randomAlphaNum(int length) {
        Random random = new Random();
        char[] buffer = new char[length];
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = chars.charAt(random.nextInt(chars.length()));
        }
        return new String(buffer);
    }

    public static String xorChars(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XOR with 0x10 flips one bit in each character, so running xorChars twice returns the
            // original text.
            chars[i] = (char) (chars[i] ^ 0x10);
        }
        return String.valueOf(chars);
    }
}
