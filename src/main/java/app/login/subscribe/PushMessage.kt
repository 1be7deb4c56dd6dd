/*
 * Holds a subscription request: a type code, a cursor index that is -1 until set, and only
 * non-null values.
 */
package app.login.subscribe

import java.util.Vector

class PushMessage {
    var type: Short = 0
    var index: Int = -1
    val values = Vector<Any?>()
    fun addValue(value: Any?) {
        if (value == null) {
            return
        }
        values.add(value)
    }
}
