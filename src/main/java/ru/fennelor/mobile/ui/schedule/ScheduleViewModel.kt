/*
 * Loads a study group's weekly schedule and turns it into UI state, using the stored token to pick
 * the path. Logged-in users get their group from EIOS and lessons from the XLSX service, falling
 * back to EIOS. Guests use a saved group name against the XLSX service only. A cached copy is
 * shown first when it matches the user and the current week, then replaced by fresh data, which is
 * cached and pushed to the home-screen widget. On failure the matching cache is shown as offline,
 * or else an error. The top-level helpers turn RaspData into dated day tabs with gap items and
 * week parity. A separate flow sends a schedule issue report built from the cache.
 */
package ru.fennelor.mobile.ui.schedule

import android.app.Application
import android.content.Context
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.BuildConfig
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.Lesson
import ru.fennelor.mobile.data.model.RaspData
import ru.fennelor.mobile.data.model.ScheduleReportRequest
import ru.fennelor.mobile.data.network.AdminApi
import ru.fennelor.mobile.data.network.EiosApi
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.XlsxScheduleApi
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleQueryDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.common.currentAppLocale
import ru.fennelor.mobile.widget.ScheduleWidget

class ScheduleViewModel(application: Application) : AndroidViewModel(application) {
    private val api: EiosApi = NetworkModule.create(application)
    private val xlsxApi: XlsxScheduleApi = UpdateNetworkModule.createXlsxSchedule()
    private val adminApi: AdminApi = UpdateNetworkModule.createAdmin()
    private val tokenStore = TokenStore(application)
    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    private val gson = Gson()

    /**
     * Starts as Loading because init calls load before any collector subscribes.
     */
    private val _state = MutableStateFlow<ScheduleUiState>(ScheduleUiState.Loading)
    val state: StateFlow<ScheduleUiState> = _state

    private val _updateMessage = MutableStateFlow<String?>(null)
    val updateMessage: StateFlow<String?> = _updateMessage

    private val _reportState = MutableStateFlow<ScheduleReportUiState>(ScheduleReportUiState.Idle)
    val reportState: StateFlow<ScheduleReportUiState> = _reportState

    init {
        load()
    }

    /**
     * Each call launches a new coroutine and earlier runs are not cancelled, so with overlapping
     * calls whichever finishes last sets the state.
     */
    fun load() {
        viewModelScope.launch {
            val context = getApplication<Application>()
            val isAuthorized = tokenStore.isLoggedIn()
            val guestGroupName = if (isAuthorized) null else SettingsStore(context).guestGroupName
            // A guest without a saved group cannot be served, so no cache is read and no network
            // call is made.
            if (!isAuthorized && guestGroupName == null) {
                _state.value = ScheduleUiState.NeedsGroupSelection
                return@launch
            }
            val cache = ScheduleCache.load(context)
            // A logged-in user accepts any cache, but a guest accepts only a cache whose group
            // name equals the saved one, so switching guest groups never shows the previous
            // group's lessons.
            val cacheMatchesUser = cache != null && (isAuthorized || cache.group.name == guestGroupName)
            // The cached schedule is shown right away only if it belongs to the current week
            val cacheInCurrentWeek = cacheMatchesUser &&
                cache != null &&
                weekMondayFor(scheduleFocusDate(cache.cachedAt)) == weekMondayFor(scheduleFocusDate())

            // isRefreshing marks the cached state as provisional while the fetch below runs;
            // otherwise the screen shows Loading.
            if (cache != null && cacheInCurrentWeek) {
                _state.value = buildScheduleState(
                    context = context,
                    group = cache.group,
                    rasp = cache.rasp,
                    isOffline = false,
                    cachedAtMillis = cache.cachedAt,
                    isRefreshing = true
                )
            } else {
                _state.value = ScheduleUiState.Loading
            }

            try {
                val date = scheduleQueryDate(scheduleFocusDate())
                val (group, rasp) = if (isAuthorized) {
                    // A null data payload becomes an exception, which sends control to the catch
                    // block and its cache fallback.
                    val currentGroup = api.currentUserRasp().data
                        ?: throw IllegalStateException(context.getString(R.string.error_group_not_found))
                    // A blank group name is filled from the student profile because the XLSX
                    // lookup in fetchRasp goes by name; if the profile gives nothing, the group
                    // keeps its blank name.
                    val resolvedGroup = if (currentGroup.name.isBlank()) {
                        fetchGroupNameFromProfile()?.let { profileGroupName ->
                            currentGroup.copy(name = profileGroupName)
                        } ?: currentGroup
                    } else {
                        currentGroup
                    }
                    resolvedGroup to fetchRasp(resolvedGroup, date)
                } else {
                    // Guests have no EIOS group, so a guest-typed group with id -1 is built from
                    // the saved name, and there is no EIOS fallback on this path.
                    val guestGroup = CurrentGroup(
                        __type = "guest",
                        id = -1,
                        name = guestGroupName!!
                    )
                    xlsxApi.rasp(
                        guestGroup.name,
                        date.format(dateFormatter),
                        true
                    ).data?.let { guestGroup to it }
                        ?: throw IllegalStateException(context.getString(R.string.error_empty_schedule_response))
                }

                // Only the lesson lists are compared, and the notice appears only when the cache
                // was shown first, so a changed lastUpdated alone shows no message.
                if (cache != null && cacheInCurrentWeek && cache.rasp.lessons != rasp.lessons) {
                    showUpdateMessage(context.getString(R.string.schedule_updated))
                }

                // A null cachedAtMillis marks the state as freshly fetched rather than cached.
                _state.value = buildScheduleState(
                    context = context,
                    group = group,
                    rasp = rasp,
                    isOffline = false,
                    cachedAtMillis = null
                )
                // The cache is written before the widget update so the widget reads the data just
                // fetched.
                ScheduleCache.save(getApplication(), group, rasp)
                ScheduleWidget().updateAll(getApplication())
            } catch (e: Exception) {
                // Any failure, from either service or from the group lookup, lands here; a
                // matching cache is then shown as offline even if it is from an earlier week.
                if (cacheMatchesUser && cache != null) {
                    _state.value = buildScheduleState(
                        context = context,
                        group = cache.group,
                        rasp = cache.rasp,
                        isOffline = true,
                        cachedAtMillis = cache.cachedAt
                    )
                } else {
                    _state.value = ScheduleUiState.Error(friendlyErrorMessage(context, e))
                }
            }
        }
    }

    fun setGuestGroup(groupName: String) {
        // The name is stored before load, which reads it back from SettingsStore.
        SettingsStore(getApplication()).setGuestGroupName(groupName)
        load()
    }

    // Tries the XLSX schedule service first and falls back to EIOS on any failure
    private suspend fun fetchRasp(group: CurrentGroup, queryDate: LocalDate): RaspData {
        val emptyMessage = getApplication<Application>().getString(R.string.error_empty_schedule_response)
        // The XLSX service is queried by group name, while the EIOS fallback below uses the group
        // id.
        return try {
            xlsxApi.rasp(
                group.name,
                queryDate.format(dateFormatter)
            ).data ?: throw IllegalStateException(emptyMessage)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled scope is not mistaken for an XLSX failure
            // and sent on to EIOS.
            throw e
        } catch (_: Exception) {
            api.rasp(
                group.id,
                queryDate.format(dateFormatter)
            ).data ?: throw IllegalStateException(emptyMessage)
        }
    }

    private suspend fun fetchGroupNameFromProfile(): String? {
        // Without a stored user id there is no profile to ask; any exception also yields null, so
        // this lookup never aborts load.
        val userId = tokenStore.getUserId() ?: return null
        return try {
            // A blank item1 is treated the same as a missing group.
            api.studentProfile(userId).data?.group?.item1?.takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The timer clears the text only if it is still the same, so a newer message set within 2.5 s
     * is not wiped by an older timer.
     */
    private fun showUpdateMessage(text: String) {
        _updateMessage.value = text
        viewModelScope.launch {
            delay(2500)
            if (_updateMessage.value == text) {
                _updateMessage.value = null
            }
        }
    }

    /**
     * Reports use the cached schedule, not the current state; with no cache an error is set and
     * nothing is sent.
     */
    fun reportScheduleIssue(isoDate: String? = null) {
        val context = getApplication<Application>()
        val cache = ScheduleCache.load(context)
        if (cache == null) {
            _reportState.value = ScheduleReportUiState.Error(
                context.getString(R.string.error_empty_schedule_response)
            )
            return
        }
        // A missing or unparseable date gives null, which sends the whole week's lessons and a
        // null date.
        val reportDate = isoDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val lessonsToSend = if (reportDate == null) {
            cache.rasp.lessons
        } else {
            // dayOfWeek.value runs from Monday = 1 to Sunday = 7 and is matched directly against
            // weekDayNumber.
            val selectedDay = reportDate.dayOfWeek.value
            cache.rasp.lessons.filter { it.weekDayNumber == selectedDay }
        }
        // Sending is set synchronously, before the coroutine starts, so the UI sees it at once.
        _reportState.value = ScheduleReportUiState.Sending
        viewModelScope.launch {
            try {
                adminApi.sendScheduleReport(
                    ScheduleReportRequest(
                        login = tokenStore.getLogin().orEmpty(),
                        groupName = cache.group.name,
                        scheduleJson = gson.toJson(mapOf("rasp" to lessonsToSend)),
                        appVersion = BuildConfig.VERSION_NAME,
                        date = reportDate?.toString()
                    )
                )
                _reportState.value = ScheduleReportUiState.Sent
            } catch (e: Exception) {
                _reportState.value = ScheduleReportUiState.Error(
                    friendlyErrorMessage(context, e)
                )
            }
        }
    }

    fun resetReportState() {
        // Lets the UI return to Idle after it has shown a Sent or Error result.
        _reportState.value = ScheduleReportUiState.Idle
    }
}

// Понедельник недели, в которую попадает дата.
internal fun weekMondayFor(date: LocalDate): LocalDate = scheduleWeekMonday(date)

private val LESSON_TYPE_PREFIXES = listOf(
    "", "", "", "", "",
    "", "", "", "",
)

private val ROOM_LINK_REGEX = Regex("""https?://\S+""")

/**
 * Keys are 1-based positions in the string array, so the array's length sets how many day tabs
 * buildScheduleState makes.
 */
private fun dayNames(context: Context): Map<Int, String> =
    context.resources.getStringArray(R.array.day_names_full)
        .mapIndexed { index, name -> index + 1 to name }
        .toMap()

/**
 * The first word is split off as a lesson type only when every part of it matches an entry of
 * LESSON_TYPE_PREFIXES, ignoring case; otherwise the type is null and the whole trimmed text is
 * the subject.
 */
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
    // With no space, substringAfter returns the whole string, so a one-word prefix match yields
    // that word as both type and subject.
    val rest = trimmed.substringAfter(' ').trim().trim(',').trim()
    return firstWord to rest
}

// 1 — нечётная неделя, 2 — чётная; для остальных значений null.
private fun weekParityLabel(context: Context, weekType: Int): String? = when (weekType) {
    1 -> context.getString(R.string.week_parity_odd)
    2 -> context.getString(R.string.week_parity_even)
    else -> null
}

/**
 * Uses the same 1 and 2 cases as weekParityLabel, giving a short mark instead of text.
 */
private fun weekParityMark(weekType: Int): String? = when (weekType) {
    1 -> "*"
    2 -> "**"
    else -> null
}

// Минуты между двумя временами; 0, если время не удалось разобрать.
private fun minutesBetween(start: String, end: String): Long = try {
    // An end time earlier than the start gives a negative count.
    Duration.between(LocalTime.parse(start), LocalTime.parse(end)).toMinutes()
} catch (e: Exception) {
    0L
}

/**
 * For example, 95 minutes gives hours 1 and minutes 35, 120 gives hours 2, and 45 gives minutes
 * 45; zero falls to the minutes branch.
 */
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
    // Lessons with a null number are ignored for gaps; if no lesson has a number, only lessons are
    // returned.
    val numbers = lessons.mapNotNull { it.lessonNumber }.toSet()
    val gapItems: List<Pair<String, ScheduleItem>> = if (numbers.isEmpty()) {
        emptyList()
    } else {
        ((numbers.min()..numbers.max())
            .filter { it !in numbers }
            .mapNotNull { periodNumber ->
                val (from, to) = timeByLessonNumber[periodNumber] ?: return@mapNotNull null
                val duration = formatDuration(context, minutesBetween(from, to))
                from to ScheduleItem.GapItem(from, to, periodNumber, duration)
            })
    }
    val lessonItems = lessons.map { it.startTime to ScheduleItem.LessonItem(it) }
    // Items are ordered by comparing time strings, so lessons and gaps interleave correctly only
    // if the times share one sortable text format.
    return (lessonItems + gapItems).sortedBy { it.first }.map { it.second }
}

/**
 * The short teacher name is used when non-blank, otherwise the full one, cut at the first comma. A
 * room with a link is shown as remoteLabel, with the links kept separately.
 */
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
    // today comes from the clock, while tab dates follow the focus week, so today/tomorrow
    // suffixes appear only on tabs whose date really is today or tomorrow.
    val today = LocalDate.now()
    // Фокусная дата расписания: от неё считаем текущую неделю и выбираем вкладку по умолчанию.
    val focus = scheduleFocusDate()
    // Понедельник недели, в которой лежит focus. От него раскладываются даты вкладок.
    val weekStart = weekMondayFor(focus)
    val dateFormatter = DateTimeFormatter.ofPattern("", currentAppLocale())
    val todaySuffix = context.getString(R.string.today_suffix)
    val tomorrowSuffix = context.getString(R.string.tomorrow_suffix)

    // Lessons whose weekDayNumber has no entry in dayNames are grouped but never shown.
    val byDay = rasp.lessons.groupBy { it.weekDayNumber }
    // Номер пары → время начала и конца по всем парам; используется при расчёте окон.
    val timeByLessonNumber: Map<Int, Pair<String, String>> =
        rasp.lessons.mapNotNull { l ->
            l.lessonNumber?.let { it to (l.startTime to l.endTime) }
        }.toMap()

    val dayNames = dayNames(context)

    // With day 3 and weekStart on a Monday, the tab is dated two days later, a Wednesday.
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
    // Any weekType other than 1 or 2, including the 0 default, leaves both label and mark null.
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
