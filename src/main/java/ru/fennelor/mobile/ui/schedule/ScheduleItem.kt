/*
 * Models each schedule row as either a wrapped lesson or a gap carrying its times, period number
 * and duration label.
 */
package ru.fennelor.mobile.ui.schedule

sealed interface ScheduleItem {
    data class LessonItem(val lesson: LessonView) : ScheduleItem
    data class GapItem(
        val startTime: String,
        val endTime: String,
        val periodNumber: Int,
        val durationLabel: String,
    ) : ScheduleItem
}
