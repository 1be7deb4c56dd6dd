package app.login.viewmodel

import app.bridge.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordCheckerTest {

    // The strength check takes the server's code and text only from a successful answer;
    // anything else reads as a failed connection.
    @Test
    fun onlyASuccessfulAnswerCarriesTheServersVerdict() {
        AppContext.application = RuntimeEnvironment.getApplication()

        assertEquals(Pair(2, "too weak"),
            PasswordChecker.parseResponse("{\"result\":true,\"errorCode\":2,\"errorMessage\":\"too weak\"}"))
        assertEquals(Pair(-999, "网络连接失败"),
            PasswordChecker.parseResponse("{\"result\":false,\"errorCode\":2,\"errorMessage\":\"too weak\"}"))
    }
}
