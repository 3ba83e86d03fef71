/*
 * Places one schedule widget through Robolectric's shadow AppWidgetManager and checks what it
 * shows by collecting the text of its rendered views. place sends the update broadcast, and
 * waitFor steps the main looper until a condition holds. endSession cancels the widget's unique
 * work "appWidget-<id>", so the next trigger builds a session that reads the current settings.
 * setUp must run before all of this: TestHost.start, then a test WorkManager whose synchronous
 * executor runs the work the widget's session rests on. The one test then fires the stored
 * rollover alarm and runs the refresh action directly, ending the previous session before each.
 */
package ru.fennelor.mobile.schedule

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.widget.RefreshScheduleAction
import ru.fennelor.mobile.widget.ScheduleWidgetReceiver
import ru.fennelor.mobile.widget.WidgetDayRolloverReceiver

/** A placed widget shows the day's lessons; its alarms and refresh update it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru")
class ScheduleWidgetTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val widgets by lazy { shadowOf(AppWidgetManager.getInstance(app)) }
    /**
     * A getter, so each read sees the alarms scheduled since the last one.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Before
    fun setUp() {
        TestHost.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        // Each update builds the views anew from the latest RemoteViews instead of applying them
        // onto the old ones, so getViewFor shows only the newest drawing.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
    }

    /**
     * The AdapterView branch must come before ViewGroup, which an AdapterView also is. Its rows
     * are taken from the adapter because they need not exist as children, and no adapter gives no
     * rows.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun place(): Int {
        // The unique work cancelled in endSession is named after this id, giving "appWidget-7".
        val id = 7
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, ScheduleWidgetReceiver::class.java)
            minWidth = 250
            minHeight = 180
        })
        // The same broadcast a launcher sends, so the receiver draws widget 7.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(ComponentName(app, ScheduleWidgetReceiver::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    /**
     * Before the first drawing there is no view, which gives an empty list and lets waitFor keep
     * polling.
     */
    private fun shown(id: Int): List<String> = widgets.getViewFor(id)?.let { texts(it) }.orEmpty()

    /** Glance's session waits on the main looper's clock too, so this wait moves that clock on. */
    private fun waitFor(cond: () -> Boolean) = TestHost.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        cond()
    }

    /** Ends the widget's running session, as time does between two alarms, so the next update builds it anew. */
    private fun endSession(id: Int) {
        val work = WorkManager.getInstance(app)
        work.cancelUniqueWork("appWidget-$id")
        // Cancelling returns before the work stops, so this waits until none of it is RUNNING; an
        // update sent earlier could still reach the old session.
        waitFor { work.getWorkInfosForUniqueWork("appWidget-$id").get().none { it.state == WorkInfo.State.RUNNING } }
    }

    @Test
    fun placedWidgetShowsTheDaysLessonsAndItsAlarmsAndRefreshUpdateIt() {
        val id = place()
        // No group is stored yet, so the first drawing has no lessons.
        waitFor { "Группа не выбрана" in shown(id) }

        // The rollover alarm (the refresh alarm has the same receiver) updates the widget.
        SettingsStore(app).setGuestGroupName("ИМИ-Б-ПМИ-23")
        // The session is ended after the group is stored, so the alarm's update builds one that
        // reads the group.
        endSession(id)
        // The rollover alarm is told apart by its zero interval, since the class check below would
        // match the refresh alarm too.
        val rollover = alarms.first { it.interval == 0L }
        assertEquals(WidgetDayRolloverReceiver::class.java.name, shadowOf(rollover.operation).savedIntent.component!!.className)
        // Fires the PendingIntent as AlarmManager would when the alarm goes off.
        rollover.operation!!.send()
        waitFor { shown(id).any { it.startsWith("ИМИ-Б-ПМИ-23 · ") } }
        // The focus day is shifted by the widget's switch hour and uses ISO numbering, Monday 1 to
        // Sunday 7, to match weekDayNumber.
        val day = scheduleFocusDate(switchHour = SettingsStore(app).widgetSwitchHour).dayOfWeek.value
        // Reads the cache the update wrote; the !! fails the test here if the update stored none.
        val expected = ScheduleCache.load(app)!!.rasp.lessons.filter { it.weekDayNumber == day }.map { it.subjectRaw }
        // The two branches keep the test valid on a day without lessons, when the widget's line
        // ends in "пар нет".
        if (expected.isEmpty()) {
            assertTrue(shown(id).any { it.endsWith("пар нет") })
        } else {
            assertTrue(shown(id).toString(), shown(id).containsAll(expected))
        }

        // The refresh button's action with the backend gone: the cached day, labelled offline.
        endSession(id)
        val backend = System.getProperty("svfu.backend")
        // Nothing answers on port 1 of the loopback, so the refresh can't reach the backend.
        System.setProperty("svfu.backend", "http://127.0.0.1:1")
        try {
            runBlocking {
                // Runs the refresh button's action directly, with the Glance id the manager maps
                // from appwidget id 7.
                RefreshScheduleAction().onAction(app, GlanceAppWidgetManager(app).getGlanceIdBy(id), actionParametersOf())
            }
            waitFor { "Нет связи · сохранённые данные" in shown(id) }
        } finally {
            // Restored in finally so that a failed wait doesn't leave later tests pointed at the
            // unreachable address.
            System.setProperty("svfu.backend", backend)
        }
    }
}
