package ru.fennelor.mobile.data.schedule

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Какое число расписания показываем пользователю.
 *
 * - От 00:00 до [switchHour] часов — текущий день.
 * - С [switchHour] до полуночи — следующий день.
 *
 * @param switchHour по умолчанию [EVENING_SWITCH_HOUR]
 */
fun scheduleFocusDate(
    at: LocalDateTime = LocalDateTime.now(),
    switchHour: Int = EVENING_SWITCH_HOUR,
): LocalDate {
    val date = at.toLocalDate()
    // The comparison is >=, so the switch hour itself already counts as evening. With the default
    // of 21, 20:59 on Saturday gives Saturday, and 21:00 gives Sunday, which scheduleQueryDate
    // then turns into Monday. A switchHour of 24 or more never switches.
    return if (at.hour >= switchHour) date.plusDays(1) else date
}

/** То же правило для момента времени в миллисекундах, с порогом по умолчанию. */
fun scheduleFocusDate(epochMillis: Long, zone: ZoneId = ZoneId.systemDefault()): LocalDate =
    scheduleFocusDate(LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), zone))

/**
 * Какая дата уходит в запрос расписания.
 * Воскресенье сдвигаем на понедельник.
 */
fun scheduleQueryDate(focus: LocalDate): LocalDate =
    if (focus.dayOfWeek == DayOfWeek.SUNDAY) focus.plusDays(1) else focus

/**
 * Понедельник недели, к которой относится [focus].
 * В воскресенье дата запроса уже сдвинута на понедельник, поэтому берётся следующая неделя.
 */
fun scheduleWeekMonday(focus: LocalDate): LocalDate =
    scheduleQueryDate(focus).with(DayOfWeek.MONDAY)

/** Час по умолчанию, с которого показываем расписание следующего дня. */
const val EVENING_SWITCH_HOUR = 21
