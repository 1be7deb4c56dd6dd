/*
 * Hosts a view that ViewRegistry finds by name inside this FrameLayout and exposes it as the typed
 * uICall. If the registry has no class for registrarName, or that class does not implement
 * registrarClazz, the group hides itself with GONE. Otherwise the view is added to fill both
 * dimensions.
 */
package com.selmetix.registrar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.view.ViewProvider
import app.view.ViewRegistry

abstract class RegistrarViewGroup<T : ViewProvider> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var uICall: T? = null
        private set

    abstract val registrarClazz: Class<T>

    abstract val registrarName: String

    /**
     * This runs while the superclass constructor is still executing, so the getters for
     * registrarClazz and registrarName must not depend on fields that the subclass initializes.
     */
    init {
        val view = createRegistrarView()
        if (view == null) {
            visibility = GONE
        } else {
            addView(view, LayoutParams(-1, -1))
            uICall = registrarClazz.cast(view)
        }
    }

    // Instantiates the view class registered under registrarName if it implements registrarClazz.
    fun createRegistrarView(): View? {
        val registrarClazz = registrarClazz
        val registrarName = registrarName
        val viewClazz = ViewRegistry.findViewClass(registrarName) ?: return null
        if (registrarClazz.isAssignableFrom(viewClazz)) {
            // The registered class needs a public constructor that takes only a Context, because
            // getConstructor throws NoSuchMethodException otherwise.
            val viewConstructor = viewClazz.getConstructor(Context::class.java)
            return View::class.java.cast(viewConstructor.newInstance(context))
        }
        return null
    }

    final override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)
    }
}
