package com.selmetix.util.hijack

import com.selmetix.init.iface.IData
import kotlin.jvm.JvmStatic

object ConfuseSource:IData {
    @JvmStatic
    fun esrever(origin: String):String {
        return origin.reversed()
    }

    @JvmStatic
    fun parseUnicode(origin: String): String {
        val parserS = origin.replace("0x", "\\")
        val sb = StringBuffer()
        val parts = parserS.split("\\\\u".toRegex()).toTypedArray()
        // the part before the first "\u" is skipped
        for (i in 1 until parts.size) {
            sb.append(parts[i].toInt(16).toChar())
        }
        return sb.toString()
    }
}
