package app.view

import android.view.View

/** 注册的视图：注册名对应的视图类 */
class ViewEntry(val viewClass: Class<out View?>)
