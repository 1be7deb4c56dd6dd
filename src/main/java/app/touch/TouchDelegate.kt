/*
 * Configures a TouchDelegateGroup for the parent via the block and installs it as the parent's
 * touch delegate.
 */
package app.touch

import android.view.View

inline fun applyTouchDelegate(parent: View, block: TouchDelegateGroup.() -> Unit) = TouchDelegateGroup(parent).apply(block).let {
    parent.touchDelegate = it
}
