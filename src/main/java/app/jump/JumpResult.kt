/*
 * Abstract base type that LazyResult requires for its value parameter.
 */
package app.jump

import android.os.Bundle

abstract class JumpResult {
    fun getBundle(): Bundle = throw NullPointerException()
}
