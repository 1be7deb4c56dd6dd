package app.view

import android.view.View

object ViewRegistry {

    private val registry = HashMap<String, ViewEntry>()

    /**
     * 通过视图注册实例名称，获取视图类
     *
     * @param registrarName 注册名
     * @return 视图类，未注册时为 null
     */
    fun findViewClass(registrarName: String): Class<out View?>? {
        // Null when the name was never registered; the lookup is an exact key match.
        return registry[registrarName]?.viewClass
    }
}
