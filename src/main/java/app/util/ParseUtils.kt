/*
 * Null-tolerant string helpers. One takes a string's tail; the others parse numbers or booleans
 * and return the caller's default (or 0) when the text is null, empty or fails to parse.
 */
package app.util

import android.text.TextUtils

object ParseUtils {
    @JvmStatic
    fun lastChars(ori: String?, length: Int): String? {
        var ret = ori
        if (ori != null) {
            // keep only the last `length` characters
            if (ori.length >= length) {
                ret = ori.substring(ori.length - length, ori.length)
            }
        } else {
            ret = ""
        }
        return ret
    }

    @JvmStatic
    fun parseBooleanOrDefault(text: String?, default: Boolean): Boolean {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toBoolean()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseByteOrDefault(text: String?, default: Byte): Byte {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toByte()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseDoubleOrDefault(
        text: String?,
        default: Double,
    ): Double {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toDouble()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseFloatOrDefault(text: String?, default: Float): Float {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toFloat()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseInt(text: String?): Int {
        return parseIntOrDefault(text, 0)
    }

    @JvmStatic
    fun parseIntOrDefault(text: String?, default: Int): Int {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toInt()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseLong(text: String?): Long {
        return parseLongOrDefault(text, 0L)
    }

    @JvmStatic
    fun parseLongOrDefault(
        text: String?,
        default: Long,
    ): Long {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toLong()
            } catch (e: Exception) {
            }
        }
        return ret
    }

    @JvmStatic
    fun parseShortOrDefault(text: String?, default: Short): Short {
        var ret = default
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = text!!.toShort()
            } catch (e: Exception) {
            }
        }
        return ret
    }
}
