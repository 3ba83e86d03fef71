package ru.fennelor.mobile.data.model

/**
 * weekDayNumber runs Monday = 1 … Sunday = 7; weekType 0 means every week.
 */
data class Lesson(
    val weekDayNumber: Int,
    val startTime: String,
    val endTime: String,
    val lessonNumber: Int?,
    val subjectRaw: String,
    val room: String,
    val teacherFull: String,
    val teacherShort: String?,
    val substitution: String?,
    val position: String?,
    val dayLabel: String,
    val weekType: Int,
    val topic: String?,
    val link: String?
)
