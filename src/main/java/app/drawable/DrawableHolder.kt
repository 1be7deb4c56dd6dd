package app.drawable

import android.graphics.drawable.Drawable

// Every accessor throws a NullPointerException instead of returning a value.
internal class DrawableHolder {

    val icon: Drawable? get() = throw NullPointerException()

    val resId: Int get() = throw NullPointerException()

    val count: Int? get() = throw NullPointerException()

    val ratio: Float? get() = throw NullPointerException()

}
