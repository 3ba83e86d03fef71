package ru.fennelor.mobile.ui.schedule

/**
 * Готовая к отрисовке строка занятия — плоская структура с уже
 * сформатированными строками (время, номер пары, предмет, преподаватель,
 * кабинет).
 */
data class LessonView(
    val startTime: String,
    val endTime: String,
    val lessonNumber: Int?,
    val type: String?,
    val subject: String,
    val teacherLine: String,
    val room: String,
    val roomLinks: List<String> = emptyList(),
    val substitution: String?,
    // Полные значения предмета и преподавателя; по умолчанию предмет совпадает с `subject`.
    val subjectFull: String = subject,
    val teacherFull: String = "",
    val position: String? = null,
    val dayLabel: String = "",
    val weekType: Int = 0,
    // Необязательные тема занятия и ссылка.
    val topic: String? = null,
    val link: String? = null,
)
