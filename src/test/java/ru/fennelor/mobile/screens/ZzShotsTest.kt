package ru.fennelor.mobile.screens

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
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
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class ZzShotsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test fun shots() {
        TestHost.start()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        SettingsStore(app).isAdminPanelUnlocked = true
        val m = LoginViewModel(app); m.login("ivanov", "student1")
        TestHost.waitUntil { m.state.value is LoginUiState.Success }
        val sc = ActivityScenario.launch(MainActivity::class.java)
        fun settle() { TestHost.waitUntil(3000) { false }.runCatching { } }
        fun shot(name: String) {
            runCatching { TestHost.waitUntil(2000) { false } }
            compose.mainClock.advanceTimeBy(1500)
            runCatching { TestHost.waitUntil(500) { false } }
            sc.onActivity { a ->
                val v = a.window.decorView
                val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(b))
                File("target/shot-$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        runCatching { compose.onNodeWithContentDescription("Закрыть").performClick() }
        compose.onNodeWithText("Профиль").performClick(); shot("profile")
        compose.onNodeWithText("Доска").performClick(); shot("board")
        for ((entry, name) in listOf("Посещаемость" to "attendance", "Оценки" to "grades", "Задолженности" to "debts", "Уведомления" to "notifications", "Статус сервисов" to "status", "Сообщить об ошибке" to "bugreport", "О приложении" to "about", "Админ-панель" to "admin")) {
            if (name == "attendance") compose.onNodeWithText("Меню").performClick()
            compose.onNodeWithText(entry).performScrollTo().performClick()
            shot(name)
            if (name == "attendance") {
                compose.onNodeWithText("Численные методы").performClick(); shot("journal")
                compose.onNodeWithContentDescription("Назад").performClick(); shot("back")
            }
            compose.onNodeWithContentDescription("Назад").performClick()
        }
    }
}
