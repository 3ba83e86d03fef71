package ru.fennelor.mobile.shell

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.ui.login.LoginUiState
import ru.fennelor.mobile.ui.login.LoginViewModel

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class ShellScratchShot {
    @Test
    fun shot() {
        TestHost.start()
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        val model = LoginViewModel(app)
        model.login("ivanov", "student1")
        TestHost.waitUntil { model.state.value is LoginUiState.Success }
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        fun settle() = repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        fun shot(name: String) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("/tmp/shellscratch/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        settle(); shot("main")
        ru.fennelor.mobile.LaunchRequests.openUpdate.value = true
        settle(); shot("update")
    }
}
