package ru.fennelor.mobile.ui.schedule

/**
 * Открытое занятие: само [LessonView] и признак того, что оно сегодняшнее ([isToday]).
 */
data class OpenedLesson(val lesson: LessonView, val isToday: Boolean)
