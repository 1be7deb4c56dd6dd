package com.selmetix.sky.login.plug

import com.selmetix.sky.iface.IRefreshLoginMetaPlugin
import h.k.t.l0.visa.VisaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SkyPluginSetTest {

    private class Refresh(val result: VisaManager?, val calls: MutableList<String>, val name: String) : IRefreshLoginMetaPlugin {
        override fun refreshLoginMeta(loginMeta: VisaManager): VisaManager? {
            calls.add(name)
            return result
        }
    }

    @Test
    fun refreshTakesTheFirstPluginThatGivesNewLoginMeta() {
        val calls = ArrayList<String>()
        val fresh = VisaManager()
        val set = SkyPluginSet.getInstance()
        set.register("IRefreshPlugin", Refresh(null, calls, "none"))
        set.register("IRefreshPlugin", Refresh(fresh, calls, "fresh"))
        set.register("IRefreshPlugin", Refresh(VisaManager(), calls, "later"))

        assertSame(fresh, set.refreshLoginMeta2(VisaManager()))
        assertEquals(listOf("none", "fresh"), calls)
    }
}
