package ru.fennelor.mobile.features

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru-w400dp-h860dp-xhdpi")
class ShotsTmpTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun shot(s: ActivityScenario<MainActivity>, name: String) {
        compose.waitForIdle()
        s.onActivity { a: Activity ->
            val v = a.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            File("/tmp/shots").mkdirs()
            File("/tmp/shots/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun shots() {
        TestHost.start()
        val login = LoginViewModel(app)
        login.login("ivanov", "student1")
        TestHost.waitUntil { login.state.value == LoginUiState.Success }
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            waitForText("Доступно обновление")
            shot(s, "01_banner")
            compose.onNodeWithText("Меню").performClick()
            compose.onNodeWithText("Настройки").performClick()
            shot(s, "02_settings")
            compose.onNodeWithText("Тема").performClick()
            shot(s, "03_theme_sheet")
            compose.onNodeWithText("Тёмная").performClick()
            shot(s, "04_dark")
            compose.onNodeWithText("Уведомления").performClick()
            shot(s, "05_notif")
            compose.onNodeWithText("Напоминать о парах").performClick()
            shot(s, "06_notif_on")
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Виджет").performClick()
            shot(s, "07_widget")
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("СДО (Beta)").performClick()
            waitForText("Численные методы")
            shot(s, "08_courses")
            compose.onNodeWithText("Численные методы").performClick()
            waitForText("Тема 1. Интерполяция")
            shot(s, "09_course")
            compose.onNodeWithText("Тест по теме 1").performClick()
            shot(s, "10_quiz")
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Обновление").performClick()
            waitForText("Скачать")
            shot(s, "11_update")
            compose.onNodeWithText("Скачать").performClick()
            waitForText("Нужно разрешение на установку")
            shot(s, "12_perm")
        }
    }
}
