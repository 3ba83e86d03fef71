package ru.fennelor.mobile.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import ru.fennelor.mobile.data.settings.SettingsStore

/**
 * Виджет домашнего экрана с расписанием на сегодня.
 */
class ScheduleWidget : GlanceAppWidget() {

    /**
     * Runs on each update, re-arming both alarms; identical request codes replace earlier alarms
     * rather than adding.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val app = context.applicationContext
        // Будильник на ближайшую границу суток.
        WidgetDayRollover.scheduleNext(app)
        // Периодическое обновление раз в заданное в настройках число минут.
        WidgetDayRollover.scheduleRefresh(app)
        // Data and settings are snapshot here until the next update.
        val state = fetchTodaySchedule(app)
        val settings = SettingsStore(app)
        val colors = widgetColors(settings.themeMode, settings.accentColor)
        val systemRadius = systemWidgetCornerRadius(app)
        provideContent { WidgetContent(app, state, colors, systemRadius) }
    }
}
