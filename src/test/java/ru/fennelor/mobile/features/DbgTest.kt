package ru.fennelor.mobile.features

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.model.UpdateInfo
import ru.fennelor.mobile.ui.update.UpdateDownloads

@RunWith(AndroidJUnit4::class)
class DbgTest {
    @Test
    fun dbg() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val backend = TestHost.start()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("UNCAUGHT " + e); e.printStackTrace() }
        UpdateDownloads.start(app, UpdateInfo("1.1.0", "missing.apk", "$backend/update/files/missing.apk", null, null))
        for (i in 0 until 30) { Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); System.err.println("S " + UpdateDownloads.status.value) }
    }
}
