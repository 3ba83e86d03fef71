package ru.fennelor.mobile.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.time.LocalDateTime
import java.time.ZoneId
import ru.fennelor.mobile.data.settings.SettingsStore

/**
 * Ставит будильники смены дня и периодического обновления виджета;
 * оба срабатывают в [WidgetDayRolloverReceiver].
 */
object WidgetDayRollover {
    private const val REQUEST_CODE = 40998

    /**
     * Distinct from REQUEST_CODE: both intents target the same receiver, so sharing a code would
     * let one alarm replace the other.
     */
    private const val REFRESH_REQUEST_CODE = 40999

    /**
     * Ставит периодический (раз в [SettingsStore.widgetRefreshMinutes] минут) НЕточный
     * [android.app.AlarmManager] (`RTC`), целящийся в [WidgetDayRolloverReceiver].
     */
    fun scheduleRefresh(context: Context) {
        val app = context.applicationContext
        val alarm = app.getSystemService(AlarmManager::class.java) ?: return
        val minutes = SettingsStore(app).widgetRefreshMinutes
        val pending = PendingIntent.getBroadcast(
            app, REFRESH_REQUEST_CODE,
            Intent(app, WidgetDayRolloverReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // E.g. 30 minutes gives 1_800_000 ms; the first fire is one interval from now.
        val intervalMillis = minutes * 60_000L
        alarm.setInexactRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis() + intervalMillis,
            intervalMillis,
            pending,
        )
    }

    /**
     * Ставит одноразовый [AlarmManager.setAndAllowWhileIdle] на ближайшую границу:
     * switchHour сегодня, если он ещё не наступил, иначе начало следующих суток.
     */
    fun scheduleNext(context: Context) {
        val app = context.applicationContext
        val alarm = app.getSystemService(AlarmManager::class.java) ?: return
        val switchHour = SettingsStore(app).widgetSwitchHour
        val now = LocalDateTime.now()
        // With switchHour 18: at 14:10 the boundary is today 18:00, at 19:00 it is tomorrow 00:00;
        // switchHour 0 always yields next midnight.
        val nextBoundary = if (now.hour < switchHour) {
            now.toLocalDate().atTime(switchHour, 0)
        } else {
            now.toLocalDate().plusDays(1).atStartOfDay()
        }
        // +20с, чтобы сработать уже после границы.
        val triggerAt = nextBoundary.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 20_000L
        val pending = PendingIntent.getBroadcast(
            app, REQUEST_CODE,
            Intent(app, WidgetDayRolloverReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // RTC does not wake a sleeping device; delivery waits until it is awake.
        alarm.setAndAllowWhileIdle(AlarmManager.RTC, triggerAt, pending)
    }
}
