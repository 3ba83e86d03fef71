package ru.fennelor.mobile.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Цель обоих будильников [WidgetDayRollover] (смена дня и периодическое обновление):
 * обновляет все виджеты расписания.
 */
class WidgetDayRolloverReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // goAsync keeps the broadcast alive until the update has finished.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ScheduleWidget().updateAll(app)
            } finally {
                pending.finish()
            }
        }
    }
}
