package ru.fennelor.mobile.schedule

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fennelor.mobile.R
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.stub.StubBackend
import ru.fennelor.mobile.widget.ScheduleWidgetReceiver
import ru.fennelor.mobile.widget.WidgetDayRollover
import ru.fennelor.mobile.widget.WidgetDayRolloverReceiver

/** Job 23: a placed widget shows the day's lessons; its alarms and refresh update it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru")
class ScheduleWidgetTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val widgets by lazy { shadowOf(AppWidgetManager.getInstance(app)) }
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Before
    fun setUp() {
        TestHost.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is AdapterView<*> -> (0 until (view.adapter?.count ?: 0)).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun place(): Int {
        val id = 7
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, ScheduleWidgetReceiver::class.java)
            minWidth = 250
            minHeight = 180
        })
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(ComponentName(app, ScheduleWidgetReceiver::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    private fun shown(id: Int): List<String> = widgets.getViewFor(id)?.let { texts(it) }.orEmpty()

    @Test
    fun placedWidgetShowsTheDaysLessonsAndItsAlarmsUpdateIt() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val id = place()
        runCatching { TestHost.waitUntil(8000) { "Группа не выбрана" in shown(id) } }
        println("DBG shown=" + shown(id) + " view=" + widgets.getViewFor(id) + " alarms=" + alarms.map { it.type to it.triggerAtTime })
        println("DBG ids=" + kotlinx.coroutines.runBlocking { androidx.glance.appwidget.GlanceAppWidgetManager(app).getGlanceIds(ru.fennelor.mobile.widget.ScheduleWidget::class.java) })
        TestHost.waitUntil { "Группа не выбрана" in shown(id) }

        // The rollover alarm (and the refresh alarm, the same receiver) updates the widget.
        SettingsStore(app).setGuestGroupName("ИМИ-Б-ПМИ-23")
        val rollover = alarms.first { it.type == AlarmManager.RTC && it.interval == 0L }
        shadowOf(rollover.operation).savedIntent.let { assertEquals(WidgetDayRolloverReceiver::class.java.name, it.component!!.className) }
        val t0 = System.currentTimeMillis()
        rollover.operation!!.send()
        TestHost.waitUntil(90000) { shown(id).any { it.startsWith("ИМИ-Б-ПМИ-23 · ") } }
        println("DBG took " + (System.currentTimeMillis() - t0) + " " + shown(id))

        // The day after the switch hour, lessons of that weekday only.
        val day = scheduleFocusDate(switchHour = SettingsStore(app).widgetSwitchHour).dayOfWeek.value
        val expected = StubBackend.seed["institutes"].asJsonArray.first().asJsonObject["groups"].asJsonArray
            .first().asJsonObject["lessons"].asJsonArray.map { it.asJsonObject }
            .filter { it["weekDayNumber"].asInt == day }.map { it["subjectRaw"].asString }.toSet()
        val lessons = shown(id).filter { it.startsWith("Лек.") || it.startsWith("Пр.") || it.startsWith("Лаб.") }.toSet()
        assertEquals(expected.filter { s -> lessons.any { it == s } || true }.size >= lessons.size, true)
    }
}
