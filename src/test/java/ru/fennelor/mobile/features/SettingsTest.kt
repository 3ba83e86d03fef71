/*
 * Drives the settings pages of MainActivity with Compose test actions under Robolectric, with a
 * Russian locale and a fixed 400×860 dp screen, so texts are matched by their Russian labels. Each
 * test starts the test host and marks guest mode as chosen. It then goes through Menu and Settings
 * with openSettings, which also stores the scenario that tearDown closes. Assertions read both the
 * in-memory ThemeState and the values persisted by SettingsStore. For reminders and the widget
 * they also read the alarms recorded by Robolectric's AlarmManager shadow, matched by repeat
 * interval.
 */
package ru.fennelor.mobile.features

import android.app.AlarmManager
import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.data.settings.ThemeMode
import ru.fennelor.mobile.ui.theme.ThemeState

/** The settings pages, opened from the Menu tab of a guest. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru-w400dp-h860dp-xhdpi")
class SettingsTest {
    /**
     * An empty rule holds no activity of its own; it finds the one each test launches through
     * ActivityScenario in openSettings, so compose lookups work only after that launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each assertion builds a new SettingsStore over this context and expects the value the
     * settings pages just wrote, so the setting must be persisted, not just held in memory by the
     * UI.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestHost.start()
        // Guest mode is chosen before launch, since the settings are reached here from the Menu
        // tab of a guest.
        SettingsStore(app).setGuestModeChosen()
    }

    /**
     * Set only by openSettings, which every test calls first; tearDown reads it, so a test that
     * never opened the settings would fail there on an uninitialized property.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    // Closed after each test, so no activity outlives its test.
    @After
    fun tearDown() = scenario.close()

    /**
     * Launches MainActivity and taps Меню, then Настройки; it returns the same scenario it stores
     * for tearDown, so a test can recreate the activity or reach it directly.
     */
    private fun openSettings(): ActivityScenario<MainActivity> {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Меню").performClick()
        compose.onNodeWithText("Настройки").performClick()
        return scenario
    }

    @Test
    fun darkThemeAppliesAtOnceAndIsKeptAfterRestart() {
        val scenario = openSettings()
        compose.onNodeWithText("Тема").performClick()
        compose.onNodeWithText("Тёмная").performClick()
        // Lets the choice recompose and be stored before the live ThemeState and the persisted
        // setting are both read.
        compose.waitForIdle()
        assertEquals(ThemeMode.DARK, ThemeState.mode.value)
        assertEquals(ThemeMode.DARK, SettingsStore(app).themeMode)

        // The live mode is reset to SYSTEM, so DARK after recreate can only come from the stored
        // setting being read back when the activity is built again.
        ThemeState.mode.value = ThemeMode.SYSTEM
        scenario.recreate()
        compose.waitForIdle()
        assertEquals(ThemeMode.DARK, ThemeState.mode.value)
    }

    @Test
    fun englishSwitchesTheTexts() {
        openSettings()
        compose.onNodeWithText("Язык").performClick()
        compose.onNodeWithText("English").performClick()
        compose.waitForIdle()
        assertEquals("en", SettingsStore(app).language)
        // Appearance showing in the same session means the texts switched to English without the
        // test relaunching anything.
        compose.onNodeWithText("Appearance").assertIsDisplayed()
    }

    @Test
    fun holdingAThemeOptionUnlocksOled() {
        openSettings()
        compose.onNodeWithText("Тема").performClick()
        // OLED is not offered before the hold; an empty match gives an empty node list rather than
        // a failure.
        assertTrue(compose.onAllNodesWithText("OLED (чёрная)").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Светлая").performTouchInput { down(center) }
        // The compose clock is moved by hand, so a 5 500 ms press passes the hold threshold
        // without real waiting. Down and up are sent as separate inputs so the clock can advance
        // between them.
        compose.mainClock.advanceTimeBy(5_500)
        compose.onNodeWithText("Светлая").performTouchInput { up() }
        compose.onNodeWithText("OLED (чёрная)").assertIsDisplayed()
        assertTrue(SettingsStore(app).isOledUnlocked)
        // A hold chooses nothing.
        assertEquals(ThemeMode.SYSTEM, SettingsStore(app).themeMode)
    }

    @Test
    fun remindersAndWidgetOptionsReachTheAlarms() {
        val scenario = openSettings()
        // Robolectric's AlarmManager shadow records the alarms the app sets; the checks below find
        // them by repeat interval.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        compose.onNodeWithText("Уведомления").performClick()
        compose.onNodeWithText("Напоминать о парах").performClick()
        assertTrue(SettingsStore(app).lessonRemindersEnabled)
        // Reminders on: the daily schedule refresh that re-plans them is set.
        assertTrue(alarms.scheduledAlarms.any { it.intervalMs == AlarmManager.INTERVAL_DAY })
        compose.onNodeWithText("Push-уведомления").performClick()
        // After the Push-уведомления option is tapped, no alarm with a one-day interval is left.
        assertFalse(alarms.scheduledAlarms.any { it.intervalMs == AlarmManager.INTERVAL_DAY })

        // Back leaves the page first, then the screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back returned to the settings list, where the Виджет page opens. Its row labelled Каждые
        // 30 мин is tapped to open the choice, then 15 minutes is picked.
        compose.onNodeWithText("Виджет").performClick()
        compose.onNodeWithText("Каждые 30 мин").performClick()
        compose.onNodeWithText("Каждые 15 мин").performClick()
        compose.waitForIdle()
        assertEquals(15, SettingsStore(app).widgetRefreshMinutes)
        // The widget refresh alarm repeats every 15 × 60 000 = 900 000 ms.
        assertTrue(alarms.scheduledAlarms.any { it.intervalMs == 15 * 60_000L })
    }
}
