/*
 * Drives the SDO section end to end through MainActivity against the stub backend, as student
 * ivanov. setUp signs in through LoginViewModel and waits for Success before any activity exists,
 * so the launched activity opens already signed in. The test then walks the menu, the course list,
 * a course, the completion dialog, a page and a quiz. It checks the compose tree, the stub's
 * recorded completions, the WebView's loaded HTML and the application's started intents.
 */
package ru.fennelor.mobile.features

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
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
import ru.fennelor.mobile.stub.StubBackend
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel

/** A logged-in student's SDO courses, a course, a completion toggle, a page and a quiz. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru-w400dp-h860dp-xhdpi")
class MoodleTest {
    /**
     * An empty rule launches nothing itself; it finds the composition of the activity started
     * through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Set when the test launches the activity; tearDown closes it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Must run first, because the login below goes to the stub backend it starts.
        TestHost.start()
        val login = LoginViewModel(app)
        login.login("ivanov", "student1")
        TestHost.waitUntil { login.state.value == LoginUiState.Success }
    }

    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null
     * when there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }

    /** Closes the activity and unmarks the assignment, so the seeded progress holds for any later run. */
    @After
    fun tearDown() {
        scenario.close()
        StubBackend.completed["ivanov"]?.remove(304)
    }

    @Test
    fun coursesCourseCompletionPageAndQuiz() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Меню").performClick()
        compose.onNodeWithText("СДО (Beta)").performClick()
        waitForText("Численные методы")
        // Checked before the toggle, so it shows only the stub's seeded completions.
        compose.onNodeWithText("Пройдено 33%").assertExists()

        compose.onNodeWithText("Численные методы").performClick()
        waitForText("Тема 1. Интерполяция")
        // The assignment is the one manual completion not done yet.
        compose.onNode(hasContentDescription("Не выполнено") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        compose.onNodeWithText("Отметить как выполненное?").assertExists()
        compose.onNodeWithText("Отметить").performClick()
        // The toggle reaches the stub asynchronously, so the test waits until the stub records
        // item 304 for ivanov.
        TestHost.waitUntil { 304 in StubBackend.completed["ivanov"].orEmpty() }

        compose.onNodeWithText("Лекция 1. Интерполяционный многочлен").performClick()
        waitForText("Лекция 1. Интерполяционный многочлен")
        var html = ""
        compose.waitUntil(15_000) {
            // Until the page's WebView exists and has loaded data, html stays empty and the wait
            // keeps polling.
            scenario.onActivity { html = shadowOf(it.window.decorView.findWebView() ?: return@onActivity).lastLoadDataWithBaseURL?.data.orEmpty() }
            html.isNotEmpty()
        }
        assertTrue(html, html.contains("Многочлен Лагранжа проходит через все заданные точки."))

        // Goes back from the page to the course, where the quiz is listed.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Тест по теме 1 (+10% к рейтингу)").performClick()
        compose.onNodeWithText("Тест проходится на сайте СДО. Откройте его в браузере.").assertExists()
        // The quiz screen's title keeps the name's "+" and "%".
        compose.onNodeWithText("Тест по теме 1 (+10% к рейтингу)").assertExists()
        compose.onNodeWithText("Открыть в браузере").performClick()
        // The expected address is the stub's base url from StubBackend.start() plus the quiz's
        // view path with id 303. The shadow application records the started browser intent.
        assertEquals("${StubBackend.start()}/moodle/mod/quiz/view.php?id=303", shadowOf(app).nextStartedActivity.dataString)
    }
}
