package app.login

import h.k.t.l0.visa.VisaInfo
import h.k.t.l0.visa.VisaManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SessionStoreTest {

    // Once the server has handed out a token, a later SMS or one-key login is replayed as a token login.
    @Test
    fun smsLoginIsReplayedAsTokenLoginOnceATokenIsKnown() {
        val store = SessionStore()
        store.setUserSession("tok-1", 42)
        val sms = VisaManager().apply { applyVisaInfo { it.type = 1; it.holderName = "13800000000" } }

        store.updateLoginMeta(sms)

        val replay = store.loginMeta!!.current as VisaInfo
        assertEquals(3, replay.type)
        assertEquals("tok-1", replay.holderName)
        assertEquals("42", replay.expiryDate)
    }

    // A password login is kept as it is.
    @Test
    fun passwordLoginIsKept() {
        val store = SessionStore()
        store.setUserSession("tok-1", 42)
        val pwd = VisaManager().apply { applyVisaInfo { it.type = 5 } }

        store.updateLoginMeta(pwd)

        assertSame(pwd, store.loginMeta)
    }
}
