/*
 * Receives the two alarm actions that LessonReminders sets. A reminder is posted at once on the
 * receiving thread. A daily refresh moves to the IO dispatcher under goAsync, so the broadcast
 * stays alive after onReceive returns, until the fetch and rescheduling end. The notification's
 * title, text and id all come from the intent's extras.
 */
package ru.fennelor.mobile.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.widget.fetchTodaySchedule

/**
 * Цель будильников [LessonReminders]: на [LessonReminders.ACTION_REMIND] показывает напоминание о паре,
 * на [LessonReminders.ACTION_DAILY_REFRESH] обновляет сохранённое расписание и переставляет будильники.
 */
class LessonReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // Any other action is ignored.
        when (intent.action) {
            LessonReminders.ACTION_REMIND -> notify(app, intent)
            LessonReminders.ACTION_DAILY_REFRESH -> {
                // goAsync lets the work outlive onReceive; finish must then be called once, which
                // the finally below ensures.
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // A successful fetch saves the cache, which already reschedules; a failed
                        // one leaves the cache as it was, so the alarms are rebuilt from it here.
                        fetchTodaySchedule(app)
                        LessonReminders.reschedule(app)
                    } finally {
                        // Runs even when the fetch or rescheduling throws, so the pending
                        // broadcast is released.
                        pending.finish()
                    }
                }
            }
        }
    }

    private fun notify(context: Context, intent: Intent) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel that already exists leaves its user settings as they are, so this is
        // repeated on each reminder.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_lessons),
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
        // A missing body becomes empty text.
        val body = intent.getStringExtra(LessonReminders.EXTRA_BODY).orEmpty()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(intent.getStringExtra(LessonReminders.EXTRA_TITLE))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .build()
        // The id defaults to 0 when absent; two reminders with the same id replace each other.
        manager.notify(intent.getIntExtra(LessonReminders.EXTRA_NOTIFICATION_ID, 0), notification)
    }

    private companion object {
        const val CHANNEL_ID = "lesson_reminders"
    }
}
