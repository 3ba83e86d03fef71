package ru.fennelor.mobile.features

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.settings.SettingsStore

@RunWith(AndroidJUnit4::class)
class DbgTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    @Test
    fun dbg() {
        val app: Application = ApplicationProvider.getApplicationContext()
        TestHost.start()
        SettingsStore(app).setGuestModeChosen()
        ActivityScenario.launch(MainActivity::class.java)
        for (i in 0 until 40) {
            Thread.sleep(100); compose.waitForIdle()
            val n = compose.onAllNodesWithText("Доступно обновление").fetchSemanticsNodes().size
            System.err.println("T $i $n " + compose.mainClock.currentTime)
        }
        System.err.println(compose.onRoot(useUnmergedTree = false).printToString())
    }
}
