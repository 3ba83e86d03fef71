/*
 * Checks three things: lesson reminders set one alarm per remaining day before the cached lessons,
 * firing one posts a notification, and the daily refresh alarm reloads the week from the service.
 * The first test turns reminders on with 10 minutes' lead and saves a cached week. It then reads
 * alarms from Robolectric's AlarmManager shadow and tells them apart by the action of their saved
 * intent. Saving the cache alone is what the alarm checks follow, and the second test shows that
 * with reminders off it sets none.
 */
package ru.fennelor.mobile.schedule

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.push.LessonReminders

/** Alarms before the cached lessons, the receiver's notification and its daily refresh. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru")
class LessonRemindersTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each use reads the current state of the services.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /**
     * The action of the intent wrapped in the alarm's PendingIntent; it tells reminders apart from
     * the daily refresh.
     */
    private fun ShadowAlarmManager.ScheduledAlarm.action() = shadowOf(operation).savedIntent.action

    @Before
    fun setUp() {
        TestHost.start()
        SettingsStore(app).setGuestGroupName("ИМИ-Б-ПМИ-23")
    }

    @Test
    fun alarmsComeBeforeEachLessonAndTheReceiverNotifiesAndRefreshes() {
        // A lead of ten minutes moves each 23:50 lesson's alarm to 23:40.
        SettingsStore(app).apply { lessonRemindersEnabled = true; lessonReminderMinutes = 10 }
        // A late lesson every day, two on Saturday at the same time: the days still ahead get one alarm each.
        val lessons = (1..6).map { lesson(it, "23:50", "23:59", "Численные методы") } +
            lesson(6, "23:50", "23:59", "Философия")
        ScheduleCache.save(app, CurrentGroup("guest", -1, "ИМИ-Б-ПМИ-23"), rasp(lessons))

        val monday = scheduleWeekMonday(scheduleFocusDate())
        // Monday to Saturday of the focus week at 23:40 local time, kept only if still ahead. Run
        // on a Wednesday at noon, this leaves Wednesday to Saturday, four alarms, with Saturday's
        // two lessons sharing one.
        val expected = (0L..5L).map { monday.plusDays(it).atTime(23, 40).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
            .filter { it > System.currentTimeMillis() }
        val reminders = alarms.filter { it.action() == LessonReminders.ACTION_REMIND }
        assertEquals(expected, reminders.map { it.triggerAtTime }.sorted())
        assertTrue(alarms.any { it.action() == LessonReminders.ACTION_DAILY_REFRESH && it.interval == AlarmManager.INTERVAL_DAY })

        // The latest alarm is Saturday's; its two lessons at 23:50 give one title with the first
        // subject and +1 for the other.
        reminders.maxBy { it.triggerAtTime }.operation!!.send()
        // The notification may be posted after send returns, so the test waits for it.
        TestHost.waitUntil { shadowOf(notifications).allNotifications.isNotEmpty() }
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("Через 10 мин: Численные методы (+1)", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Напоминания о парах", notifications.getNotificationChannel(posted.channelId).name)

        // The daily alarm refreshes the cached week from the service and sets the alarms from it.
        alarms.first { it.action() == LessonReminders.ACTION_DAILY_REFRESH }.operation!!.send()
        // Waits until the cache holds a lesson whose raw subject is Лек. Философия, which the test
        // expects from the service's week.
        TestHost.waitUntil { ScheduleCache.load(app)!!.rasp.lessons.any { it.subjectRaw == "Лек. Философия" } }
    }

    @Test
    fun noAlarmsWhileRemindersAreOff() {
        ScheduleCache.save(app, CurrentGroup("guest", -1, "ИМИ-Б-ПМИ-23"), rasp(listOf(lesson(6, "23:50", "23:59", "Философия"))))
        // Reminders are left at their default here, and saving the cache sets neither the reminder
        // alarms nor the daily refresh alarm.
        assertTrue(alarms.none { it.action() == LessonReminders.ACTION_REMIND || it.action() == LessonReminders.ACTION_DAILY_REFRESH })
    }
}
