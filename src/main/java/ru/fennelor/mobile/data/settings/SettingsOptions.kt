package ru.fennelor.mobile.data.settings

/**
 * Keep this inside LESSON_REMINDER_OPTIONS, because the getter returns it for any out-of-list
 * value.
 */
const val DEFAULT_LESSON_REMINDER_MINUTES = 5

const val DEFAULT_WIDGET_REFRESH_MINUTES = 30

val LESSON_REMINDER_OPTIONS = listOf(60, 30, 20, 10, 5)

/** Онлайн-виджет переходит на следующий день в выбранный час, с 18:00 до 23:00. */
val WIDGET_SWITCH_HOUR_OPTIONS = listOf(18, 19, 20, 21, 22, 23)

val WIDGET_REFRESH_OPTIONS = listOf(15, 30)
