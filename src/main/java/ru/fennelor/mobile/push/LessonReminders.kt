/*
 * Schedules on-device lesson reminder alarms from the cached weekly schedule and the user's
 * settings. reschedule first cancels the alarms set last time, using a count stored in shared
 * preferences. If reminders are enabled, it arms a daily refresh broadcast and one alarm per
 * weekday and start-time slot of the cached week, up to a cap. Each lesson alarm's request code is
 * BASE_REQUEST_CODE plus its running index, which lets cancelLessonAlarms find it again on the
 * next call. describe builds the notification text, using splitTypeAndSubject to separate a
 * lesson-type prefix from the subject.
 */
package ru.fennelor.mobile.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.Lesson
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.data.settings.SettingsStore

/** On-device reminders before each lesson. */
object LessonReminders {
    const val ACTION_REMIND = "ru.fennelor.mobile.action.LESSON_REMINDER"
    const val ACTION_DAILY_REFRESH = "ru.fennelor.mobile.action.DAILY_SCHEDULE_REFRESH"
    const val EXTRA_TITLE = "title"
    const val EXTRA_BODY = "body"
    const val EXTRA_NOTIFICATION_ID = "notification_id"

    private const val PREFS_NAME = "lesson_reminders"
    /**
     * Number of lesson alarms set by the last reschedule; cancelLessonAlarms rebuilds request
     * codes 41_000 up to 41_000 + count - 1 from it.
     */
    private const val KEY_SCHEDULED_COUNT = "scheduled_count"
    private const val BASE_REQUEST_CODE = 41_000
    /**
     * Sits just below the lesson range, so the daily refresh never shares a request code with a
     * lesson alarm.
     */
    private const val DAILY_REQUEST_CODE = 40_999
    /**
     * Caps lesson alarms, so request codes stay within 41_000..41_079.
     */
    private const val MAX_ALARMS = 80

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun canScheduleExact(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later, exact alarms need user permission; a missing AlarmManager
            // counts as not allowed.
            context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
        } else true

    /** Rebuilds alarms from the current cached schedule and user settings. */
    fun reschedule(context: Context) {
        val app = context.applicationContext
        val alarmManager = app.getSystemService(AlarmManager::class.java) ?: return
        // Cancels first, so turning reminders off or a shorter schedule leaves no stale alarms
        // behind.
        cancelLessonAlarms(app, alarmManager)

        val store = SettingsStore(app)
        if (!store.pushNotificationsEnabled || !store.lessonRemindersEnabled) {
            alarmManager.cancel(dailyRefreshIntent(app))
            // Resets the count so the next cancel pass probes no request codes.
            prefs(app).edit().putInt(KEY_SCHEDULED_COUNT, 0).apply()
            return
        }

        scheduleDailyRefresh(app, alarmManager)

        // Without a cached schedule the daily refresh stays armed, but no lesson alarms are set.
        val schedule = ScheduleCache.load(app) ?: run {
            prefs(app).edit().putInt(KEY_SCHEDULED_COUNT, 0).apply()
            return
        }
        val leadMinutes = store.lessonReminderMinutes
        val zone = ZoneId.systemDefault()
        // Weekday numbers 1..6 are added to this Monday as day - 1 days, so day 3 becomes
        // Wednesday of the focused week.
        val monday = scheduleWeekMonday(scheduleFocusDate(schedule.cachedAt, zone))
        val now = System.currentTimeMillis()
        var scheduled = 0

        // Lessons that share a day and trimmed start time become one reminder. Slots are sorted by
        // day, then by start-time text, so earlier slots get lower indices and are kept when the
        // cap is reached.
        val reminders = schedule.rasp.lessons
            .filter { it.weekDayNumber in 1..6 }
            .groupBy { lesson -> lesson.weekDayNumber to lesson.startTime.trim() }
            .entries
            .sortedWith(compareBy({ it.key.first }, { it.key.second }))

        for ((slot, lessons) in reminders) {
            if (scheduled >= MAX_ALARMS) break
            val (dayNumber, startRaw) = slot
            val startTime = parseTime(startRaw) ?: continue
            val lessonDate = monday.plusDays((dayNumber - 1).toLong())
            // Example: a Tuesday 09:00 slot with a 15-minute lead fires at 08:45 local time.
            val triggerAt = lessonDate.atTime(startTime)
                .atZone(zone)
                .toInstant()
                .toEpochMilli() - leadMinutes * 60_000L
            // Past slots are skipped without using an index, so request codes stay contiguous.
            if (triggerAt <= now) continue

            val (title, body) = describe(app, lessons, leadMinutes)
            val intent = Intent(app, LessonReminderReceiver::class.java)
                .setAction(ACTION_REMIND)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BODY, body)
                .putExtra(EXTRA_NOTIFICATION_ID, BASE_REQUEST_CODE + scheduled)
            val pendingIntent = PendingIntent.getBroadcast(
                app,
                BASE_REQUEST_CODE + scheduled,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            setAlarm(app, alarmManager, triggerAt, pendingIntent)
            scheduled++
        }

        prefs(app).edit().putInt(KEY_SCHEDULED_COUNT, scheduled).apply()
    }

    private fun cancelLessonAlarms(context: Context, alarmManager: AlarmManager) {
        val count = prefs(context).getInt(KEY_SCHEDULED_COUNT, 0)
        for (i in 0 until count) {
            // Only the component and action have to match for the lookup; extras play no part.
            val intent = Intent(context, LessonReminderReceiver::class.java).setAction(ACTION_REMIND)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                BASE_REQUEST_CODE + i,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            ) ?: continue
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
        }
    }

    private fun setAlarm(
        context: Context,
        alarmManager: AlarmManager,
        triggerAt: Long,
        pendingIntent: PendingIntent,
    ) {
        try {
            if (canScheduleExact(context)) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    pendingIntent,
                )
            } else {
                // Without exact-alarm permission, the system may deliver the alarm later than
                // triggerAt.
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    pendingIntent,
                )
            }
        } catch (_: SecurityException) {
            // The permission can be revoked between the check and the call, so the inexact alarm
            // is used as a fallback.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                pendingIntent,
            )
        }
    }

    private fun dailyRefreshIntent(context: Context): PendingIntent {
        val intent = Intent(context, LessonReminderReceiver::class.java)
            .setAction(ACTION_DAILY_REFRESH)
        return PendingIntent.getBroadcast(
            context,
            DAILY_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun scheduleDailyRefresh(context: Context, alarmManager: AlarmManager) {
        val zone = ZoneId.systemDefault()
        var trigger = LocalDate.now(zone)
            .atTime(5, 30)
            .atZone(zone)
        // Example: at 07:00 today's 05:30 has already passed, so the first trigger is tomorrow at
        // 05:30.
        if (trigger.toInstant().toEpochMilli() <= System.currentTimeMillis()) {
            trigger = trigger.plusDays(1)
        }
        // The fixed request code and FLAG_UPDATE_CURRENT mean each call replaces the repeating
        // alarm instead of adding another.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            trigger.toInstant().toEpochMilli(),
            AlarmManager.INTERVAL_DAY,
            dailyRefreshIntent(context),
        )
    }

    private fun parseTime(raw: String): LocalTime? =
        try { LocalTime.parse(raw.padStart(5, '0')) } catch (_: Exception) { null }

    private val LESSON_TYPES = setOf(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
    )

    /** Splits a raw subject "[type] [subject]" into Pair(type, subject); type is null when the prefix is not a lesson type. */
    fun splitTypeAndSubject(raw: String): Pair<String?, String> {
        val trimmed = raw.trim()
        val prefix = trimmed.substringBefore(' ').trimEnd(*charArrayOf())
        // With no space there is no prefix, so the whole text is the subject.
        if (!trimmed.contains(' ')) return null to trimmed
        val parts = prefix.split(*charArrayOf())
        // Every token of the prefix must match a known type in lowercase; otherwise the prefix is
        // kept as part of the subject.
        val isLessonType = parts.all { token ->
            token.trimEnd(*charArrayOf()).lowercase() in LESSON_TYPES
        }
        if (!isLessonType) return null to trimmed
        return prefix to trimmed.substringAfter(' ').trim()
    }

    private fun describe(context: Context, lessons: List<Lesson>, minutes: Int): Pair<String, String> {
        // Any lead of 60 minutes or more uses the hour label, so 90 also reads as an hour.
        val leadLabel = if (minutes >= 60)
            context.getString(R.string.lesson_reminder_lead_hour)
        else
            context.getString(R.string.lesson_reminder_lead_minutes, minutes)
        val first = splitTypeAndSubject(lessons.first().subjectRaw).second
        // Example: three lessons in one slot give "Math (+2)".
        val subjectTail = if (lessons.size > 1) "$first (+${lessons.size - 1})" else first
        val title = context.getString(R.string.lesson_reminder_title, leadLabel, subjectTail)
        val body = lessons.joinToString("\n") { lesson ->
            val (type, subject) = splitTypeAndSubject(lesson.subjectRaw)
            // The subject is repeated per line only when the slot holds several lessons, and
            // absent parts are dropped by filterNotNull.
            listOf(
                if (lessons.size > 1) subject else null,
                type,
                "${lesson.startTime}${lesson.endTime}",
                lesson.room?.takeIf { it.isNotBlank() }?.let { context.getString(R.string.lesson_reminder_room, it) },
                lesson.teacherFull?.takeIf { it.isNotBlank() },
            ).filterNotNull().joinToString("")
        }
        return title to body
    }
}
