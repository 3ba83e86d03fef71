package ru.fennelor.mobile.net

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel

/** Job 2: logging in through LoginViewModel against the stub backend. */
@RunWith(AndroidJUnit4::class)
class LoginTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestHost.start()
    }

    private fun logIn(login: String, password: String): LoginUiState {
        val model = LoginViewModel(app)
        model.login(login, password)
        TestHost.waitUntil { model.state.value.let { it is LoginUiState.Success || it is LoginUiState.Error } }
        return model.state.value
    }

    @Test
    fun seededStudentLogsInWithEiosAndMoodleTokensStored() {
        assertEquals(LoginUiState.Success, logIn("ivanov", "student1"))
        val store = TokenStore(app)
        assertEquals("ivanov", store.getLogin())
        assertEquals(1001, store.getUserId())
        assertNotNull(store.getAccessToken())
        assertNotNull(store.getBoardToken())
        assertNotNull(store.getMoodleToken())
        assertEquals(1001, store.getMoodleUserId())
    }

    @Test
    fun wrongPasswordAndBannedAccountAreRefused() {
        assertEquals(LoginUiState.Error("Неверный логин или пароль"), logIn("ivanov", "wrong"))
        assertNull(TokenStore(app).getAccessToken())

        val banned = logIn("sidorov", "student3") as LoginUiState.Error
        assertTrue(banned.message, banned.message.endsWith(": Оскорбления на доске объявлений"))
        assertNull(TokenStore(app).getAccessToken())
    }
}
