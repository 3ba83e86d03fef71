package ru.fennelor.mobile.widget

/**
 * Строка занятия в виджете: время «начало–конец», тип (или null), предмет и аудитория.
 */
data class WidgetLesson(
    val time: String,
    val type: String?,
    val subject: String,
    val room: String,
)
