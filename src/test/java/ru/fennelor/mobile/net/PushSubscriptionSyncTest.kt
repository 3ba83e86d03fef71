/*
 * Checks that PushSubscriptionSync.sync sends the device token's subscription, group and
 * schedule-change flag, to the stub backend. The test reads the subscription back from
 * StubBackend.pushSubscriptions, which is keyed by that token. It also checks that
 * isGroupSupported keeps the backend's verdict per group. The single test runs three syncs in
 * order: a known group, the same group with the setting off, and a group the backend does not
 * support.
 */
package ru.fennelor.mobile.net

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.push.PushSubscriptionSync
import ru.fennelor.mobile.push.currentFcmToken
import ru.fennelor.mobile.stub.StubBackend

/** Token, group and setting reach the backend on each change; its verdict is kept. */
@RunWith(AndroidJUnit4::class)
class PushSubscriptionSyncTest {

    @Test
    fun eachChangeIsSentAndTheGroupVerdictKept() = runBlocking {
        TestHost.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        val settings = SettingsStore(app)
        // The test host must provide a token, and !! fails the test otherwise; the token keys the
        // stub's subscription map.
        val token = currentFcmToken()!!
        val group = "ИМИ-Б-ПМИ-23"

        settings.setGuestGroupName(group)
        PushSubscriptionSync.sync(app)
        // getValue throws if no subscription was stored under the token, so this also checks that
        // one arrived.
        var sent = StubBackend.pushSubscriptions.getValue(token)
        assertEquals(group, sent["group"].asString)
        assertTrue(sent["scheduleChanges"].asBoolean)
        assertEquals(true, PushSubscriptionSync.isGroupSupported(app, group))

        // Turning the setting off unsubscribes; the stored verdict for the same group stays.
        settings.scheduleChangeNotificationsEnabled = false
        PushSubscriptionSync.sync(app)
        sent = StubBackend.pushSubscriptions.getValue(token)
        assertFalse(sent["scheduleChanges"].asBoolean)
        assertEquals(true, PushSubscriptionSync.isGroupSupported(app, group))

        settings.scheduleChangeNotificationsEnabled = true
        settings.setGuestGroupName("ИМИ-Б-НЕТ-99")
        PushSubscriptionSync.sync(app)
        assertEquals("ИМИ-Б-НЕТ-99", StubBackend.pushSubscriptions.getValue(token)["group"].asString)
        // The assert expects false, not null, so the backend's refusal of an unknown group is
        // stored as a verdict too.
        assertEquals(false, PushSubscriptionSync.isGroupSupported(app, "ИМИ-Б-НЕТ-99"))
    }
}
