package app.drawable

import android.graphics.drawable.Drawable

// Toast style: background, icon, text colour; a null entry keeps the view's default.
class DrawableHolder(

    val icon: Drawable? = null,

    val resId: Int? = null,

    val textColor: Int? = null,

    val count: Int? = null,

    val ratio: Float? = null

)
