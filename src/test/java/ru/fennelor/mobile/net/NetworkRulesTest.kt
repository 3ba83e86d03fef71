/*
 * Checks how failures turn into user messages and how the two network modules behave against the
 * stub backend. friendlyErrorMessage handles HTTP status codes, refused connections, exceptions
 * that carry their own message, and everything else. friendlyMoodleErrorMessage does the same for
 * MoodleApiException by its error code. The last test makes the direct host unreachable and shows
 * that login succeeds through the proxy only while the fallback setting is on.
 */
package ru.fennelor.mobile.net

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.IOException
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import retrofit2.Response
import ru.fennelor.mobile.R
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.model.TokenAuthRequest
import ru.fennelor.mobile.data.network.MoodleApiException
import ru.fennelor.mobile.data.network.MoodleNetworkModule
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.data.network.friendlyMoodleErrorMessage
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.stub.StubBackend

@RunWith(AndroidJUnit4::class)
class NetworkRulesTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestHost.start()
    }

    @Test
    fun failuresMapToTheirMessages() {
        // A 502 with an empty body; the message carries the status code.
        val http = HttpException(Response.error<Any>(502, "".toResponseBody()))
        assertEquals(app.getString(R.string.error_server_returned_code, 502), friendlyErrorMessage(app, http))
        assertEquals(app.getString(R.string.error_no_server_access), friendlyErrorMessage(app, ConnectException()))
        // An exception's own message is shown as it is; one without a message falls back to
        // error_unknown.
        assertEquals("ready text", friendlyErrorMessage(app, IllegalStateException("ready text")))
        assertEquals(app.getString(R.string.error_unknown), friendlyErrorMessage(app, RuntimeException()))

        // Local errors keep their text, the invalidlogin code gets its own string, and an unknown
        // code wraps the server's text.
        assertEquals("local", friendlyMoodleErrorMessage(app, MoodleApiException.local("local")))
        assertEquals(app.getString(R.string.error_moodle_invalid_login),
            friendlyMoodleErrorMessage(app, MoodleApiException("invalidlogin", "x")))
        assertEquals(app.getString(R.string.error_moodle_with_text, "odd"),
            friendlyMoodleErrorMessage(app, MoodleApiException("other", "odd")))
    }

    @Test
    fun moodleErrorAnswerArrivesAsMoodleApiException() {
        val e = assertThrows(MoodleApiException::class.java) {
            // The stub answers an unknown token with a Moodle error in the response body. This
            // arrives as MoodleApiException and maps to the session-expired text.
            runBlocking { MoodleNetworkModule.create(app).siteInfo("no-such-token") }
        }
        assertEquals(app.getString(R.string.error_moodle_session_expired), friendlyMoodleErrorMessage(app, e))
    }

    @Test
    fun unreachableEiosIsTriedThroughTheProxyOnlyWhenTheSettingIsOn() {
        val api = NetworkModule.create(app)
        val request = TokenAuthRequest("ivanov", "student1", "f")
        // The direct host is made unreachable; the finally block restores it so later tests can
        // reach it.
        StubBackend.eiosReachable = false
        try {
            // The first login still succeeds, through the proxy, with the fallback setting at its
            // default.
            assertEquals(1, runBlocking { api.login(request) }.data?.state)
            SettingsStore(app).isProxyFallbackEnabled = false
            // With the fallback off, the unreachable host surfaces as an IOException.
            assertThrows(IOException::class.java) { runBlocking { api.login(request) } }
        } finally {
            StubBackend.eiosReachable = true
        }
    }
}
