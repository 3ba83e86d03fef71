/*
 * Launches MainActivity from an intent that can carry EXTRA_OPEN_UPDATE and checks which screen
 * the app opens on: login, guest mode, the ban gate or the four tabs. What is stored in
 * SettingsStore and TokenStore before launch decides that first screen, so the tests write it
 * first. Every launched scenario goes into launched and is closed in tearDown. Logged-in tests
 * dismiss the update banner before tapping tabs, and retype relies on logIn having ticked the
 * consents.
 */
package ru.fennelor.mobile.shell

import android.app.Application
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.fennelor.mobile.EXTRA_OPEN_UPDATE
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.SvfuApp
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.AccentColor
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.data.settings.ThemeMode
import ru.fennelor.mobile.ui.theme.SvfuDarkBg
import ru.fennelor.mobile.ui.theme.ThemeState

/** The start, login, guest mode, logout and the ban gate, the menu. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class ShellTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestHost.start()
    }

    /**
     * A list, because the guest test launches twice.
     */
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun tearDown() {
        launched.forEach { it.close() }
    }

    private fun launch(openUpdate: Boolean = false): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra(EXTRA_OPEN_UPDATE, openUpdate))
            .also { launched += it }

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The click action singles out the tab from other nodes with the same text, such as a screen
     * title.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    /** The update banner (the stub offers 1.1.0) lies over the top of every tab; its cross hides it. */
    private fun dismissUpdateBanner() {
        waitFor("Доступно обновление")
        compose.onNodeWithContentDescription("Закрыть").performClick()
        // Waits until the banner is out of the tree before anything else is tapped.
        compose.waitUntil(5_000) { gone("Доступно обновление") }
    }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Types the credentials, then ticks the two consents; the button stays off until both are ticked. */
    private fun logIn(login: String, password: String) {
        compose.onNodeWithText("Логин").performTextInput(login)
        compose.onNodeWithText("Пароль").performTextInput(password)
        // The consents are the toggleable nodes in tree order, and the button is checked for being
        // disabled between the two ticks.
        val consents = compose.onAllNodes(isToggleable())
        consents[0].performClick()
        compose.onNodeWithText("Войти").assertIsNotEnabled()
        consents[1].performClick()
        compose.onNodeWithText("Войти").performClick()
    }

    private fun retype(login: String, password: String) {
        // The fields keep their last text, so each is cleared first; the consents stay ticked from
        // logIn, so this doesn't tick them.
        compose.onNodeWithText("Логин").performTextClearance()
        compose.onNodeWithText("Логин").performTextInput(login)
        compose.onNodeWithText("Пароль").performTextClearance()
        compose.onNodeWithText("Пароль").performTextInput(password)
        compose.onNodeWithText("Войти").performClick()
    }

    @Test
    fun newUserStartsAtLoginInTheStoredThemeAccentAndLanguage() {
        // Stored before launch, so the first screen must already use these settings.
        SettingsStore(app).apply {
            themeMode = ThemeMode.DARK
            accentColor = AccentColor.GREEN
            language = "en"
        }
        val scenario = launch()
        // The English prompt shows that the stored language took effect.
        waitFor("Sign in with your EIOS account")
        assertEquals(ThemeMode.DARK, ThemeState.mode.value)
        assertEquals(AccentColor.GREEN, ThemeState.accent.value)
        // The dark theme also sets the status bar colour to SvfuDarkBg.
        scenario.onActivity { assertEquals(SvfuDarkBg.toArgb(), it.window.statusBarColor) }
    }

    @Test
    fun openUpdateExtraOpensTheUpdateScreenInTheMenuTab() {
        // A stored guest choice skips the login screen.
        SettingsStore(app).setGuestModeChosen()
        launch(openUpdate = true)
        dismissUpdateBanner()
        compose.onNodeWithText("Обновление").assertExists()
        // The update screen covers the menu, so the settings entry isn't shown until Назад is
        // tapped.
        assertTrue(gone("Настройки"))
        compose.onNodeWithContentDescription("Назад").performClick()
        waitFor("Настройки")
    }

    @Test
    fun loginNeedsBothConsentsAndShowsTheServerRefusalsBeforeTheFourTabs() {
        launch()
        logIn("ivanov", "wrong")
        // The stub refuses the wrong password, and no token is stored.
        waitFor("Неверный логин или пароль")
        assertNull(TokenStore(app).getAccessToken())

        // The banned student's credentials are refused with the ban reason.
        retype("sidorov", "student3")
        waitFor("Оскорбления на доске объявлений", substring = true)
        assertNull(TokenStore(app).getAccessToken())

        retype("ivanov", "student1")
        // The profile tab appears only after a real login.
        waitFor("Профиль")
        compose.onNodeWithText("Доска").assertExists()
        assertEquals("ivanov", TokenStore(app).getLogin())
        // Moodle accepts the same credentials: its token is stored too.
        assertNotNull(TokenStore(app).getMoodleToken())
    }

    @Test
    fun guestModeIsRememberedAndShowsScheduleAndMenuOnly() {
        val first = launch()
        compose.onNodeWithText("Продолжить как гость").performClick()
        waitFor("Меню")
        compose.onNodeWithText("Расписание").assertExists()
        assertTrue(gone("Доска"))
        assertTrue(gone("Профиль"))

        // Closing and launching again shows that the guest choice was stored.
        first.close()
        launch()
        waitFor("Меню")
        assertTrue(gone("Продолжить как гость"))
    }

    @Test
    fun banGateCheckInShowsTheReasonAndOnlyLogoutLeaves() {
        // A stored session for the banned user, set up as in ScreensTest.
        TokenStore(app).apply {
            saveTokens("access", "refresh")
            saveUserId(1003)
            saveLogin("sidorov")
        }
        launch()
        // The check-in on launch returns the ban and its reason.
        waitFor("Оскорбления на доске объявлений")
        compose.onNodeWithText("Доступ заблокирован").assertExists()
        compose.onNodeWithText("Выйти из аккаунта").performClick()
        waitFor("Продолжить как гость")
        // Polled, since the session provider may clear the tokens after the login screen shows.
        TestHost.waitUntil { (app as SvfuApp).sessionProvider.getAccessToken() == null }
    }

    @Test
    fun logoutFromProfileAsksThenReturnsToLoginWithTokensCleared() {
        launch()
        logIn("ivanov", "student1")
        dismissUpdateBanner()
        tab("Профиль")
        // The logout control has neither text nor a content description, so it is found as the one
        // clickable node without them.
        val unlabelled = SemanticsMatcher("no label") {
            !it.config.contains(SemanticsProperties.Text) && !it.config.contains(SemanticsProperties.ContentDescription)
        }
        compose.onNode(hasClickAction() and unlabelled).performClick()
        // A confirmation asks before logging out.
        compose.onNodeWithText("Выйти").performClick()
        waitFor("Продолжить как гость")
        assertNull(TokenStore(app).getAccessToken())
        // The login field shows that the app returned to login.
        assertFalse(gone("Логин"))
    }

    @Test
    fun menuSectionsFollowLoginStateWithTheLoginButtonForGuests() {
        SettingsStore(app).setGuestModeChosen()
        launch()
        tab("Меню")
        // Section headers are shown in upper case.
        assertTrue(gone("Учёба".uppercase()))
        assertTrue(gone("Посещаемость"))
        // Guests reach login from the menu.
        compose.onNodeWithText("Войти в аккаунт").performClick()
        logIn("ivanov", "student1")
        waitFor("Профиль")

        tab("Меню")
        compose.onNodeWithText("Учёба".uppercase()).assertExists()
    }

    @Test
    fun everyMenuEntryOpensItsScreenAndBackReturns() {
        launch()
        logIn("ivanov", "student1")
        dismissUpdateBanner()
        tab("Меню")
        val entries = listOf(
            "Посещаемость", "Оценки", "Задолженности", "СДО (Beta)", "Уведомления", "Обновление",
            "Сообщить об ошибке", "Настройки", "Статус сервисов", "О приложении",
        )
        // For each entry: open it, wait until the menu's version line is gone, go back, then wait
        // for the line to return.
        for (entry in entries) {
            compose.onNodeWithText(entry).performScrollTo().performClick()
            compose.waitUntil(15_000) { gone("Version 1.0.0") }
            compose.onNodeWithContentDescription("Назад").performClick()
            waitFor("Version 1.0.0")
        }
    }
}
