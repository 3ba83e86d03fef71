package ru.fennelor.mobile

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import ru.fennelor.mobile.stub.AndroidKeyStoreStandIn
import ru.fennelor.mobile.stub.StubBackend

/** The host's part for tests: the keystore stand-in, the stub backend and a bounded wait. */
object TestHost {
    /**
     * Installs the keystore stand-in and starts the stub backend; returns its base url. lifecycle keeps
     * its first AndroidViewModelFactory, holding the first test's Application, for the whole process:
     * it is dropped so that each test's view models get that test's Application.
     */
    fun start(): String {
        AndroidKeyStoreStandIn.install()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        return StubBackend.start()
    }

    /** Idles the main looper and sleeps 10 ms until [cond] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMs ms" }
            Thread.sleep(10)
        }
    }
}
