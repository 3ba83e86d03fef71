package ru.fennelor.mobile.ui.schedule

import android.content.Context
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.Lesson
import ru.fennelor.mobile.data.model.RaspData
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.ui.common.currentAppLocale

// Понедельник недели, в которую попадает дата.
internal fun weekMondayFor(date: LocalDate): LocalDate = scheduleWeekMonday(date)

private val LESSON_TYPE_PREFIXES = listOf(
    "", "", "", "", "",
    "", "", "", "",
)

private val ROOM_LINK_REGEX = Regex("""https?://\S+""")

private fun dayNames(context: Context): Map<Int, String> =
    context.resources.getStringArray(R.array.day_names_full)
        .mapIndexed { index, name -> index + 1 to name }
        .toMap()

private fun splitTypeAndSubject(raw: String): Pair<String?, String> {
    val trimmed = raw.trim()
    val firstWord = trimmed.substringBefore(' ').trimEnd(*charArrayOf())
    if (firstWord.isEmpty()) return null to trimmed
    val isPrefix = firstWord.split(*charArrayOf()).all { part ->
        val needle = part.trim().trimEnd(*charArrayOf())
        LESSON_TYPE_PREFIXES.any {
            it.equals(needle, ignoreCase = true)
        }
    }
    if (!isPrefix) return null to trimmed
    val rest = trimmed.substringAfter(' ').trim().trim(',').trim()
    return firstWord to rest
}

// 1 — нечётная неделя, 2 — чётная; для остальных значений null.
private fun weekParityLabel(context: Context, weekType: Int): String? = when (weekType) {
    1 -> context.getString(R.string.week_parity_odd)
    2 -> context.getString(R.string.week_parity_even)
    else -> null
}

private fun weekParityMark(weekType: Int): String? = when (weekType) {
    1 -> "*"
    2 -> "**"
    else -> null
}

// Минуты между двумя временами; 0, если время не удалось разобрать.
private fun minutesBetween(start: String, end: String): Long = try {
    Duration.between(LocalTime.parse(start), LocalTime.parse(end)).toMinutes()
} catch (e: Exception) {
    0L
}

private fun formatDuration(context: Context, totalMinutes: Long): String = when {
    totalMinutes / 60 > 0 && totalMinutes % 60 > 0 -> context.getString(
        R.string.duration_hours_minutes, totalMinutes / 60, totalMinutes % 60,
    )
    totalMinutes / 60 > 0 -> context.getString(R.string.duration_hours, totalMinutes / 60)
    else -> context.getString(R.string.duration_minutes, totalMinutes % 60)
}

// Уроки дня и «окна» между ними, упорядоченные по времени начала. Окно — номер пары между
// минимальным и максимальным номером дня, которого нет среди уроков; время берётся из общей карты.
private fun buildDayItems(
    context: Context,
    lessons: List<LessonView>,
    timeByLessonNumber: Map<Int, Pair<String, String>>,
): List<ScheduleItem> {
    if (lessons.isEmpty()) return emptyList()
    val numbers = lessons.mapNotNull { it.lessonNumber }.toSet()
    val gapItems: List<Pair<String, ScheduleItem>> = if (numbers.isEmpty()) {
        emptyList()
    } else {
        ((numbers.min()..numbers.max())
            .filter { it !in numbers }
            .mapNotNull { pair ->
                val (from, to) = timeByLessonNumber[pair] ?: return@mapNotNull null
                val duration = formatDuration(context, minutesBetween(from, to))
                from to ScheduleItem.GapItem(from, to, pair, duration) as ScheduleItem
            })
    }
    val lessonItems = lessons.map { it.startTime to ScheduleItem.LessonItem(it) as ScheduleItem }
    return (lessonItems + gapItems).sortedBy { it.first }.map { it.second }
}

private fun Lesson.toView(remoteLabel: String): LessonView {
    val (type, subject) = splitTypeAndSubject(subjectRaw)
    val teacherShortFirst = (teacherShort ?: "")
        .takeIf { it.isNotBlank() } ?: teacherFull
    val roomLinks = ROOM_LINK_REGEX.findAll(room)
        .map { it.value.trimEnd(*charArrayOf()) }
        .toList()
    val isRemote = roomLinks.isNotEmpty() || room.contains("", ignoreCase = true)
    return LessonView(
        startTime,
        endTime,
        lessonNumber,
        type,
        subject,
        teacherShortFirst.substringBefore(",").trim(),
        if (isRemote) remoteLabel else room,
        roomLinks,
        substitution,
        subject,
        teacherFull.trim(),
        position?.takeIf { it.isNotBlank() },
        dayLabel,
        weekType,
        topic?.takeIf { it.isNotBlank() },
        link?.takeIf { it.isNotBlank() },
    )
}

internal fun buildScheduleState(
    context: Context,
    group: CurrentGroup,
    rasp: RaspData,
    isOffline: Boolean,
    cachedAtMillis: Long?,
    isRefreshing: Boolean = false,
): ScheduleUiState.Loaded {
    val today = LocalDate.now()
    // Фокусная дата расписания: от неё считаем текущую неделю и выбираем вкладку по умолчанию.
    val focus = scheduleFocusDate()
    // Понедельник недели, в которой лежит focus. От него раскладываются даты вкладок.
    val weekStart = weekMondayFor(focus)
    val dateFormatter = DateTimeFormatter.ofPattern("", currentAppLocale())
    val todaySuffix = context.getString(R.string.today_suffix)
    val tomorrowSuffix = context.getString(R.string.tomorrow_suffix)

    val byDay = rasp.lessons.groupBy { it.weekDayNumber }
    // Номер пары → время начала и конца по всем парам; используется при расчёте окон.
    val timeByLessonNumber: Map<Int, Pair<String, String>> =
        rasp.lessons.mapNotNull { l ->
            l.lessonNumber?.let { it to (l.startTime to l.endTime) }
        }.toMap()

    val dayNames = dayNames(context)

    val days = dayNames.map { (day, name) ->
        // Понедельник недели плюс (день − 1).
        val date = weekStart.plusDays((day - 1).toLong())
        val rawSuffix = when (date) {
            today -> todaySuffix
            today.plusDays(1) -> tomorrowSuffix
            else -> null
        }
        DayTab(
            day,
            name,
            rawSuffix,
            date.format(dateFormatter),
            date == today,
            buildDayItems(
                context,
                byDay[day].orEmpty().sortedBy { it.startTime }.map { it.toView(context.getString(R.string.lesson_remote)) },
                timeByLessonNumber,
            ),
            date.toString(),
        )
    }

    // Начальная вкладка — день фокусной даты; воскресенье сводится к первому дню.
    val initialDay = focus.dayOfWeek.value.let { if (it in 1..6) it else 1 }

    // Тип недели — первый ненулевой weekType среди пар, иначе 0.
    val weekType = rasp.lessons.map { it.weekType }.firstOrNull { it != 0 } ?: 0
    val weekLabel = weekParityLabel(context, weekType)
    val weekMark = weekParityMark(weekType)
    // Диапазон дат недели: понедельник и понедельник + 5 дней.
    val weekRangeMeta = "${weekStart.format(DateTimeFormatter.ofPattern(""))}" +
        "${weekStart.plusDays(5).format(DateTimeFormatter.ofPattern(""))}"
    return ScheduleUiState.Loaded(
        group.name,
        weekRangeMeta,
        weekLabel,
        weekMark,
        days,
        initialDay,
        isOffline,
        cachedAtMillis,
        rasp.lastUpdated,
        isRefreshing,
    )
}
