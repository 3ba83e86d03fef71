package ru.fennelor.mobile.schedule

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.push.currentFcmToken
import ru.fennelor.mobile.stub.StubBackend
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel
import ru.fennelor.mobile.ui.schedule.courseOf

/** The week, the guest picker, a lesson and a report, through MainActivity against the stub backend. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru")
@OptIn(ExperimentalTestApi::class)
class ScheduleScreenTest {

    /**
     * The rule's default dispatcher is unconfined: the guest picker's LaunchedEffect would resume on
     * OkHttp's thread and its answer could be lost. A standard one runs effects on the main thread.
     */
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app: Application = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var backend: String

    @Before
    fun setUp() {
        backend = TestHost.start()
    }

    @After
    fun tearDown() {
        scenario?.close()
        System.setProperty("svfu.backend", backend)
    }

    private fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun count(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().size

    /** Waits with the main looper run (network answers) and the compose clock moved (animations). */
    private fun waitFor(cond: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        cond()
    }

    private fun waitForText(text: String, substring: Boolean = false) = waitFor { count(text, substring) > 0 }

    /** Clicks through the node's own action: the update banner may lie over the tab's header. */
    private fun click(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun guest(group: String?) {
        SettingsStore(app).setGuestModeChosen()
        group?.let { SettingsStore(app).setGuestGroupName(it) }
    }

    @Test
    fun studentSeesTheWeekByDayThenTheCachedWeekOffline() {
        val login = LoginViewModel(app).apply { login("ivanov", "student1") }
        TestHost.waitUntil { login.state.value == LoginUiState.Success }
        launch()
        waitForText("ИМИ-Б-ПМИ-23")
        click("Пн")
        waitForText("Лек. Численные методы")
        compose.onNodeWithText("Окно · 1 ч 35 мин").assertExists()
        click("Ср")
        waitForText("Пр. Теория вероятностей")
        // The loaded week is cached, and its group goes to the push registry.
        assertEquals("ИМИ-Б-ПМИ-23", ScheduleCache.load(app)!!.group.name)
        TestHost.waitUntil { StubBackend.pushSubscriptions[runBlocking { currentFcmToken() }]?.get("group")?.asString == "ИМИ-Б-ПМИ-23" }

        // With the backend gone, the cached week still shows, labelled offline.
        System.setProperty("svfu.backend", "http://127.0.0.1:1")
        launch()
        waitForText("Нет связи — расписание от", substring = true)
        click("Пн")
        waitForText("Лек. Численные методы")
    }

    @Test
    fun guestPicksInstituteCourseAndGroupAndSeesItsWeek() {
        guest(null)
        launch()
        waitForText("Выбрать группу")
        click("Выбрать группу")
        waitForText("Институт математики и информатики")
        click("Институт математики и информатики")
        waitForText("ИМИ-Б-ИВТ-24")
        click(courseOf("ИМИ-Б-ПМИ-23").toString())
        waitFor { count("ИМИ-Б-ИВТ-24") == 0 }
        compose.onNodeWithText("Поиск группы").performTextInput("ПМИ")
        click("ИМИ-Б-ПМИ-23")
        waitFor { SettingsStore(app).guestGroupName == "ИМИ-Б-ПМИ-23" }
        waitForText("ИМИ-Б-ПМИ-23")
        click("Пн")
        waitForText("Лек. Численные методы")
    }

    @Test
    fun lessonDetailShowsTheLessonAndOpensItsLinks() {
        // A guest group the service does not know: its cached week is shown offline.
        val group = "ИМИ-Б-ТСТ-26"
        guest(group)
        ScheduleCache.save(app, CurrentGroup("guest", -1, group), rasp((1..6).map {
            lesson(it, "10:00", "11:30", "Семинар по тестированию", room = "https://meet.example/room",
                topic = "Граничные случаи", link = "https://lms.example/lesson")
        }))
        launch()
        // The cached week shows first; the label follows once the service has refused the group.
        waitForText("Нет связи — расписание от", substring = true)
        click("Семинар по тестированию")
        waitForText("Попов Сергей Николаевич, доцент")
        compose.onNodeWithText("Граничные случаи").assertExists()
        compose.onNodeWithText("Каждую неделю").assertExists()

        click("https://meet.example/room")
        assertEquals("https://meet.example/room", shadowOf(app).nextStartedActivity.dataString)
        click("Открыть ссылку на занятие")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://lms.example/lesson", opened.dataString)

        // With no app to open them, taps on the links are ignored.
        shadowOf(app).checkActivities(true)
        click("https://meet.example/room")
        click("Открыть ссылку на занятие")
    }

    @Test
    fun reportForTheShownDayReachesTheBackend() {
        StubBackend.scheduleReports.clear()
        guest("ИМИ-Б-ПМИ-23")
        launch()
        waitForText("ИМИ-Б-ПМИ-23")
        click("Ср")
        waitForText("Пр. Теория вероятностей")
        click("Ошибка?")
        click("Отправить")
        TestHost.waitUntil { StubBackend.scheduleReports.isNotEmpty() }

        val report = StubBackend.scheduleReports.single()
        val wednesday = scheduleWeekMonday(scheduleFocusDate()).plusDays(2)
        assertEquals("ИМИ-Б-ПМИ-23", report["groupName"].asString)
        assertEquals(wednesday.toString(), report["date"].asString)
        // Only the shown day's lessons are sent.
        val sent = report["scheduleJson"].asString
        assertTrue(sent.contains("Теория вероятностей"))
        assertFalse(sent.contains("Численные методы"))
        waitFor { ShadowToast.getTextOfLatestToast() == "Сообщение отправлено, спасибо!" }
    }
}
