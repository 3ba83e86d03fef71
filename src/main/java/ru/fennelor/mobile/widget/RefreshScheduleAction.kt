/*
 * Glance action callback run from the widget's refresh controls; it re-renders the tapped widget
 * instance, which reruns provideGlance and reloads schedule and settings.
 */
package ru.fennelor.mobile.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Ручное обновление данных виджета кнопкой. */
class RefreshScheduleAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        ScheduleWidget().update(context, glanceId)
    }
}
