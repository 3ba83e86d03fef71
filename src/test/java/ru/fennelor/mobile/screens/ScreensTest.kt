/*
 * Opens MainActivity for a seeded student and walks each screen from the bottom tabs or the menu,
 * reading the Compose semantics tree. start logs in through LoginViewModel before launching, so
 * the activity comes up with a stored session. waitFor and gone poll the tree for text, and
 * openMenu taps the menu tab and scrolls to an entry. Some tests read or change the stub backend's
 * shared seed, bugReports and posts to check what reached it, and they undo any change in finally.
 */
package ru.fennelor.mobile.screens

import android.app.Application
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.R
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.stub.StubBackend
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel

/**
 * The screens of a seeded student, opened from the app's own tabs
 * and menu against the stub backend.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class ScreensTest {
    /**
     * An empty rule, because ActivityScenario starts the activity and the rule only finds its
     * compose root.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Stays null until a test launches; the ban test launches without calling start.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        TestHost.start()
    }

    /** An activity left open would keep its compose root, and the next test's clicks could reach it. */
    @After
    fun tearDown() {
        // The null check covers a test that fails before anything is launched.
        scenario?.close()
    }

    /** Logs in as the app does (LoginViewModel stores the tokens), then starts the launcher. */
    private fun start(login: String = "ivanov", password: String = "student1") {
        val model = LoginViewModel(app)
        model.login(login, password)
        TestHost.waitUntil { model.state.value is LoginUiState.Success }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Matches the exact text by default; substring lets a test match part of a longer line.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        TestHost.waitUntil { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    private fun openMenu(entry: String) {
        compose.onNodeWithText("Меню").performClick()
        // Scrolled to first, since the entry may lie below the bottom of the 800dp screen.
        compose.onNodeWithText(entry).performScrollTo().performClick()
    }

    @Test
    fun profileShowsTheStudentAndTheCardDialogOpensAndCloses() {
        start()
        compose.onNodeWithText("Профиль").performClick()
        waitFor("Иванов Алексей Петрович")
        // The group and the course share one line, so the exact match checks both.
        compose.onNodeWithText("ИМИ-Б-ПМИ-23 · 3 курс").assertExists()
        compose.onNodeWithText("23-0451").assertExists()

        compose.onNodeWithText("Студенческий билет").performScrollTo().performClick()
        // The card writes the number without the hyphen, so this text exists only in the dialog,
        // and its disappearance shows that the dialog closed.
        waitFor("230451")
        compose.onNodeWithText("Бакалавриат").assertExists()
        compose.onNodeWithText("Закрыть").performClick()
        TestHost.waitUntil { gone("230451") }
    }

    @Test
    fun attendanceListsTheSemestersJournalsAndOneJournalShowsItsMarks() {
        start()
        openMenu("Посещаемость")
        // February to July is the second semester, as the view model counts it.
        val journal = if (LocalDate.now().monthValue in 2..7) "Базы данных" else "Численные методы"
        waitFor(journal)
        compose.onNodeWithText(journal).performClick()
        // "Отметка: 1" labels a mark of value 1, as the journal rows in ScreenRulesTest carry it.
        waitFor("Отметка: 1")
        compose.onNodeWithText("Пропуск").assertExists()
        compose.onNodeWithText("Не отмечено").assertExists()
    }

    @Test
    fun gradesShowTheRecordBookBySemester() {
        start()
        openMenu("Оценки")
        waitFor("Математический анализ")
        compose.onNodeWithText("Отлично").assertExists()
        compose.onNodeWithText("1 курс · 1 сем.").assertExists()
        compose.onNodeWithText("Средний балл", substring = true).assertExists()
    }

    @Test
    fun debtsShowOpenFirstWithTheirCount() {
        start()
        openMenu("Задолженности")
        waitFor("Физика")
        // One of the two seeded debts is open, and the count puts both numbers on one line.
        compose.onNodeWithText("Открыто задолженностей: 1 из 2").assertExists()
        compose.onNodeWithText("Можно записаться на пересдачу").assertExists()
    }

    @Test
    fun notificationsShowAndTheNewestIdIsStored() {
        start()
        openMenu("Уведомления")
        waitFor("Открыта запись на пересдачу по физике.")
        compose.onNodeWithText("Добро пожаловать").assertExists()
        // Polled, since the id may be stored after the list is already shown.
        TestHost.waitUntil { TokenStore(app).getLastSeenNotificationId() == 3 }
    }

    @Test
    fun aboutOpens() {
        start()
        openMenu("О приложении")
        waitFor("Источник расписания")
    }

    @Test
    fun statusShowsFacultiesServicesAndLogsAndRefreshes() {
        start()
        openMenu("Статус сервисов")
        waitFor("ЭИОС")
        compose.onNodeWithText("Групп: 2", substring = true).assertExists()
        // onNode expects exactly one scrollable node, the status list, and fails on none or
        // several.
        val list = compose.onNode(hasScrollToNodeAction())
        // Scrolling to a log line proves that the logs are part of the list.
        list.performScrollToNode(hasText("Расписание ИМИ обновлено"))

        // The entry is added to the seed the stub backend answers from, and finally takes it out
        // so later tests see the seed unchanged.
        val logs = StubBackend.seed["status"].asJsonObject.getAsJsonArray("logs")
        val entry = JsonObject().apply { addProperty("level", "info"); addProperty("text", "Проверка обновления") }
        logs.add(entry)
        try {
            list.performScrollToNode(hasText("Обновить"))
            compose.onNodeWithText("Обновить").performClick()
            // performScrollToNode throws while no such node exists, so runCatching turns it into a
            // condition that can be polled.
            TestHost.waitUntil { runCatching { list.performScrollToNode(hasText("Проверка обновления")) }.isSuccess }
        } finally {
            logs.remove(entry)
        }
    }

    @Test
    fun bugReportReachesTheBackendAndBlankTextSendsNothing() {
        start()
        openMenu("Сообщить об ошибке")
        val before = StubBackend.bugReports.size
        // The field is empty, so this tap must send nothing.
        compose.onNodeWithText("Отправить").performClick()
        // Lets the tap's effects settle before the counts are compared.
        compose.waitForIdle()
        assertEquals(before, StubBackend.bugReports.size)

        // The text is padded with spaces, and the report must arrive trimmed.
        compose.onNodeWithText("Что случилось?").performTextInput("  Не открывается расписание  ")
        compose.onNodeWithText("Отправить").performClick()
        waitFor("Отчёт отправлен")
        val sent = StubBackend.bugReports.last()
        // The report carries the login as studentId.
        assertEquals("ivanov", sent["studentId"].asString)
        assertEquals("Не открывается расписание", sent["text"].asString)
    }

    @Test
    fun adminPanelOpensAfterSevenTapsAndShowsTheStoredIds() {
        start()
        compose.onNodeWithText("Меню").performClick()
        // The admin entry is hidden before the taps.
        assertTrue(gone("Админ-панель"))
        // Seven taps on the version line unlock the entry; each tap scrolls to the line first, in
        // case the list has moved.
        repeat(7) { compose.onNodeWithText("Version 1.0.0").performScrollTo().performClick() }
        compose.onNodeWithText("Админ-панель").performScrollTo().performClick()
        waitFor("Install ID")
        // The install id, the fingerprint and the user id 1001 must appear as stored.
        compose.onNodeWithText(SettingsStore(app).getOrCreateInstallId()).assertExists()
        compose.onNodeWithText(TokenStore(app).getOrCreateFingerprint()).assertExists()
        compose.onNodeWithText("1001").assertExists()
    }

    /** The board's first load clears the error when it ends, so a send waits for it. */
    private fun openBoard() {
        compose.onNodeWithText("Доска").performClick()
        // A seeded board message, shown only once the first load has ended.
        waitFor("Да, в четверг в 14:00, КФЕН 401")
    }

    private fun sendOnBoard(text: String) {
        compose.onNodeWithText("Сообщение").performTextInput(text)
        // The send control is found by its content description, not by text.
        compose.onNodeWithContentDescription("Отправить").performClick()
    }

    @Test
    fun boardListsMessagesAndSendsOne() {
        start()
        openBoard()
        // nanoTime makes the text unique, so an earlier post in the same process can't satisfy the
        // wait.
        val text = "Кто идёт на консультацию? ${System.nanoTime()}"
        sendOnBoard(text)
        // The draft field holds the text too, until the post is sent.
        TestHost.waitUntil { compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(text, StubBackend.posts.last()["text"].asString)
    }

    @Test
    fun boardShowsTheMuteRefusal() {
        start("petrova", "student2")
        openBoard()
        sendOnBoard("Привет")
        // The view model words its refusals with the application's resources.
        waitFor(app.getString(R.string.board_error_muted, ""), substring = true)
    }

    @Test
    fun boardShowsTheBanWithItsReason() {
        // A banned student can't log in any more, so the session is stored as the login leaves it.
        TokenStore(app).apply { saveTokens("access", "refresh"); saveUserId(1003); saveLogin("sidorov") }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Доска").performClick()
        sendOnBoard("Привет")
        // The reason follows a colon, as the format argument gives it.
        waitFor(app.getString(R.string.board_error_banned, ": Оскорбления на доске объявлений"))
    }
}
