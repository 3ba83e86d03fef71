/*
 * Immutable value holding one weekday's labels, date, today flag and schedule items.
 */
package ru.fennelor.mobile.ui.schedule

data class DayTab(
    val dayOfWeek: Int,
    val name: String,
    val suffix: String?,
    val dateLabel: String,
    val isRealToday: Boolean,
    val items: List<ScheduleItem>,
    val isoDate: String = "",
)
