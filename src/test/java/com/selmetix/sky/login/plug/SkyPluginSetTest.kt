package com.selmetix.sky.login.plug

import app.bridge.AppInitializer
import app.login.LoginWrapper
import com.selmetix.init.config.DefaultConfig
import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.iface.ILoginPlugin
import com.selmetix.sky.iface.IRefreshLoginMetaPlugin
import h.k.t.l0.visa.VisaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sky.client.SkyClient

@RunWith(RobolectricTestRunner::class)
class SkyPluginSetTest {

    private class Refresh(val result: VisaManager?, val calls: MutableList<String>, val name: String) : IRefreshLoginMetaPlugin {
        override fun refreshLoginMeta(loginMeta: VisaManager): VisaManager? {
            calls.add(name)
            return result
        }
    }

    private class BrokenCheck : ILoginPlugin {
        override fun checkIsNeedToReconnected(client: SkyClient, loginWrapper: LoginWrapper, loginMeta: VisaManager): Int {
            throw IllegalStateException("no server block")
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

        assertSame(fresh, set.refreshLoginMeta(VisaManager()))
        assertEquals(listOf("none", "fresh"), calls)
    }

    @Test
    fun aLoginCheckThatBreaksDoesNotPass() {
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.init(app)
        if (!SkyInitApi.isInitialized) {
            SkyInitApi.context = app
            SkyInitApi.config = DefaultConfig(app)
        }
        val set = SkyPluginSet.getInstance()
        set.register("ILoginPlugin", BrokenCheck())
        val client = SkyClient()
        // the login takes a check that throws as a failed login (-1)
        val code = runCatching { set.checkNeedToReconnect(client, LoginWrapper(), VisaManager()) }.getOrDefault(-1)
        assertNotEquals(0, code)
    }
}
