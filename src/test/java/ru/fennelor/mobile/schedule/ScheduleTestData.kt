/*
 * Builds lessons and weeks for tests; each Lesson gets one fixed teacher, room and day label, so a
 * test gives only day, times and subject.
 */
package ru.fennelor.mobile.schedule

import ru.fennelor.mobile.data.model.Lesson
import ru.fennelor.mobile.data.model.RaspData

/** Schedule data for the tests that build their own week. */
internal fun lesson(
    day: Int,
    start: String,
    end: String,
    subject: String,
    number: Int? = null,
    room: String = "КФЕН 401",
    weekType: Int = 0,
    topic: String? = null,
    link: String? = null,
) = Lesson(day, start, end, number, subject, room, "Попов Сергей Николаевич", "Попов С. Н.", null, "доцент",
    "День $day", weekType, topic, link)

/**
 * Every week built here gets false as RaspData's first argument.
 */
internal fun rasp(lessons: List<Lesson>) = RaspData(false, lessons)
