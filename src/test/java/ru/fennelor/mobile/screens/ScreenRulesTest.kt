/*
 * Drives the view models directly, without screens, and polls each model's state with
 * TestHost.waitUntil until it leaves loading. Most tests first log in through LoginViewModel,
 * which stores the session in TokenStore. They then write ids or tokens there before building the
 * model that reads them.
 */
package ru.fennelor.mobile.screens

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.R
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.ui.attendance.AttendanceDetailUiState
import ru.fennelor.mobile.ui.attendance.AttendanceViewModel
import ru.fennelor.mobile.ui.board.BoardViewModel
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel
import ru.fennelor.mobile.ui.notifications.NotificationsUiState
import ru.fennelor.mobile.ui.notifications.NotificationsViewModel
import ru.fennelor.mobile.ui.profile.ProfileUiState
import ru.fennelor.mobile.ui.profile.ProfileViewModel

/** The rules the screens rest on: stored ids, journal rows, board tokens, a missing session. */
@RunWith(AndroidJUnit4::class)
class ScreenRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use builds a new TokenStore over the application context.
     */
    private val store get() = TokenStore(app)

    @Before
    fun setUp() {
        TestHost.start()
    }

    private fun logIn() {
        val model = LoginViewModel(app)
        model.login("ivanov", "student1")
        // Waiting for Success makes sure the tokens are stored before the next model reads them.
        TestHost.waitUntil { model.state.value is LoginUiState.Success }
    }

    @Test
    fun withoutAStoredUserIdTheProfileIsAnError() {
        // No login ran, so no user id is stored.
        val model = ProfileViewModel(app)
        TestHost.waitUntil { model.state.value !is ProfileUiState.Loading }
        assertEquals(ProfileUiState.Error(app.getString(R.string.error_user_not_found)), model.state.value)
    }

    @Test
    fun theStoredNotificationIdNeverGoesBack() {
        logIn()
        // 99 is above the newest seeded id, which ScreensTest sees stored as 3; loading must not
        // lower 99 to 3.
        store.saveLastSeenNotificationId(99)
        val model = NotificationsViewModel(app)
        TestHost.waitUntil { model.state.value is NotificationsUiState.Loaded }
        assertEquals(99, store.getLastSeenNotificationId())
    }

    @Test
    fun journalRowsAreMatchedByTheAbsoluteUserIdAndAMissingRowIsAnError() {
        logIn()
        fun detail(userId: Int): AttendanceDetailUiState {
            // A new model is built after each save, so it reads that id.
            store.saveUserId(userId)
            val model = AttendanceViewModel(app)
            model.loadDetail(501)
            TestHost.waitUntil { model.detailState.value !is AttendanceDetailUiState.Loading }
            return model.detailState.value
        }
        // The stored id is negative, yet the row of user 1001 is found.
        val loaded = detail(-1001) as AttendanceDetailUiState.Loaded
        assertEquals("Численные методы", loaded.subject)
        // Sorted by date across the new year; 2 is the seed's absence value, an empty cell is unmarked.
        assertEquals(listOf("2025-09-01", "2025-09-08", "2025-09-15", "2026-01-12"), loaded.marks.map { it.date })
        // Read together with the next two lists: "1" is marked, "2" is marked and an absence, and
        // "0" is neither.
        assertEquals(listOf("1", "2", "0", "1"), loaded.marks.map { it.rawValue })
        assertEquals(listOf(true, true, false, true), loaded.marks.map { it.isMarked })
        assertEquals(listOf(false, true, false, false), loaded.marks.map { it.isAbsence })

        // No journal row exists for user 4242.
        assertEquals(AttendanceDetailUiState.Error(app.getString(R.string.error_row_not_found)), detail(4242))
    }

    @Test
    fun aRefusedBoardTokenIsDroppedAndTheNextCallChecksInAgain() {
        logIn()
        // "stale" is not a token the stub backend issued, so the backend refuses it.
        store.saveBoardToken("stale")
        val model = BoardViewModel(app)
        model.refresh()
        TestHost.waitUntil { !model.state.value.loading && model.state.value.error != null }
        assertEquals(app.getString(R.string.board_error_auth), model.state.value.error)
        // The refused token is cleared from the store, not just reported.
        assertNull(store.getBoardToken())

        // With no token stored, this refresh checks in for a new one before loading messages.
        model.refresh()
        TestHost.waitUntil { !model.state.value.loading && model.state.value.messages.isNotEmpty() }
        assertNull(model.state.value.error)
        assertTrue(store.getBoardToken() != null)
    }
}
