/*
 * Hands Glance a ScheduleWidget to render and update every instance placed from this widget
 * provider.
 */
package ru.fennelor.mobile.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Приёмник виджета расписания (провайдер @xml/schedule_widget_info).
 */
class ScheduleWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = ScheduleWidget()
}
