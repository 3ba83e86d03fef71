package ru.fennelor.mobile.features

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.model.UpdateInfo
import ru.fennelor.mobile.ui.update.UpdateDownloads

@RunWith(AndroidJUnit4::class)
class DbgTest {
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var backend: String
    @Before fun setUp() { backend = TestHost.start(); UpdateDownloads.cancel(app) }
    @Test fun a() { }
    @Test
    fun b() {
        UpdateDownloads.start(app, UpdateInfo("1.1.0", "missing.apk", "$backend/update/files/missing.apk", null, null))
        for (i in 0 until 20) { Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); System.err.println("S " + UpdateDownloads.status.value) }
        Thread.getAllStackTraces().forEach { (t, st) -> if (st.any { it.className.contains("fennelor") || it.className.contains("okhttp") }) { System.err.println("THREAD " + t.name); st.take(25).forEach { System.err.println("   " + it) } } }
    }
}
