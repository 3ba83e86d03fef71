package ru.fennelor.mobile.widget

import android.content.Context
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CheckinRequest
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.RaspData
import ru.fennelor.mobile.data.network.EiosApi
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.XlsxScheduleApi
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleQueryDate
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.common.currentAppLocale

private const val WIDGET_CHECKIN_INTERVAL_MS = 21_600_000L

// Известные обозначения типа занятия; сравниваются без учёта регистра.
private val LESSON_TYPE_PREFIXES = listOf(
    "", "", "", "", "", "", "", "", ""
)

/**
 * Делит исходную строку предмета на тип занятия и название предмета.
 * Если первое слово не состоит из известных обозначений типа, строка
 * возвращается целиком как название.
 *
 * Возвращает (тип занятия или null, видимое имя предмета).
 */
private fun splitTypeAndSubject(raw: String): Pair<String?, String> {
    val trimmed = raw.trim()
    val head = trimmed.substringBefore(' ')
        .trimEnd(*charArrayOf())
    if (head.isEmpty()) return null to trimmed
    val isType = head.split(*charArrayOf()).all { part ->
        val needle = part.trim().trimEnd(*charArrayOf())
        LESSON_TYPE_PREFIXES.any { it.equals(needle, ignoreCase = true) }
    }
    return if (isType) head to trimmed.substringAfter(' ').trim().trim(',').trim() else null to trimmed
}

private fun buildWidgetState(
    context: Context,
    groupName: String,
    rasp: RaspData,
    isOffline: Boolean,
): WidgetState {
    val switchHour = SettingsStore(context).widgetSwitchHour
    val targetDate = scheduleFocusDate(switchHour = switchHour)
    val weekDay = targetDate.dayOfWeek.value

    val lessons = rasp.lessons
        .filter { it.weekDayNumber == weekDay }
        .sortedBy { it.startTime }
        .map { lesson ->
            val (type, subject) = splitTypeAndSubject(lesson.subjectRaw)
            WidgetLesson(
                time = "${lesson.startTime}${lesson.endTime}",
                type = type,
                subject = subject,
                room = lesson.room,
            )
        }

    val pattern = DateTimeFormatter.ofPattern("", currentAppLocale())
    var dateLabel = targetDate.format(pattern)
    val isTomorrow = targetDate != LocalDate.now()
    if (isTomorrow) dateLabel = context.getString(R.string.widget_date_tomorrow, dateLabel)
    return WidgetState.Loaded(groupName, dateLabel, lessons, isOffline, isTomorrow)
}

private suspend fun fetchRasp(
    context: Context,
    api: EiosApi,
    xlsxApi: XlsxScheduleApi,
    group: CurrentGroup,
    dateStr: String,
): RaspData {
    val emptyMessage = context.getString(R.string.error_empty_schedule_response)
    try {
        return xlsxApi.rasp(groupName = group.name, date = dateStr).data
            ?: error(emptyMessage)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        return api.rasp(scheduleGroupId = group.id, date = dateStr).data
            ?: error(emptyMessage)
    }
}

/**
 * Throttled silent check-in for the widget: skipped when the user is not
 * logged in or the last successful widget check-in was less than
 * [WIDGET_CHECKIN_INTERVAL_MS] ago. Failures are ignored.
 */
private suspend fun widgetCheckin(context: Context, tokenStore: TokenStore) {
    val login = tokenStore.getLogin() ?: return
    val settings = SettingsStore(context)
    val now = System.currentTimeMillis()
    // Local throttle: respect our own last check-in
    if (now - settings.widgetCheckinAt < WIDGET_CHECKIN_INTERVAL_MS) return
    try {
        val admin = UpdateNetworkModule.createAdmin()
        admin.checkin(
            CheckinRequest(login, tokenStore.getUserId())
        )
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        return
    }
    // Save timestamp only when our check-in actually succeeded; otherwise
    // the next widget refresh retries.
    try { settings.widgetCheckinAt = now } catch (e: CancellationException) { throw e } catch (_: Exception) { /* non-fatal */ }
}

/**
 * Fetches today's (or tomorrow's, after the switch hour) schedule for the
 * widget. The xlsx-derived schedule is the primary source, with `api.rasp`
 * as fallback when xlsx fails or returns an empty body. When a request
 * fails, the cached schedule is shown instead, if there is one; without
 * group data the widget shows an error.
 */
suspend fun fetchTodaySchedule(context: Context): WidgetState {
    return try {
        val tokenStore = TokenStore(context)
        val isLoggedIn = tokenStore.isLoggedIn()
        val guestGroupName = if (isLoggedIn) null else SettingsStore(context).guestGroupName
        if (!isLoggedIn && guestGroupName == null) return WidgetState.NeedsGroupSelection

        if (isLoggedIn) widgetCheckin(context, tokenStore)

        val api = NetworkModule.create(context)
        val xlsxApi = UpdateNetworkModule.createXlsxSchedule()
        val switchHour = SettingsStore(context).widgetSwitchHour
        val targetDate = scheduleQueryDate(scheduleFocusDate(switchHour = switchHour))

        val (group, rasp) = if (isLoggedIn) {
            val currentGroup = api.currentUserRasp().data
                ?: return WidgetState.Error(context.getString(R.string.error_no_group_data))
            // The current-user schedule may return an empty group name.
            // Fall back to the student profile's group when available.
            val resolved = if (currentGroup.name.isBlank()) {
                val userId = tokenStore.getUserId()
                val studentGroupName = if (userId != null) {
                    try {
                        api.studentProfile(userId).data?.group?.item1?.ifBlank { null }
                    } catch (_: Exception) {
                        null
                    }
                } else null
                if (studentGroupName != null) currentGroup.copy(name = studentGroupName) else currentGroup
            } else currentGroup
            resolved to fetchRasp(context, api, xlsxApi, resolved, targetDate.format(DateTimeFormatter.ISO_LOCAL_DATE))
        } else {
            // Гость: расписание строим только из xlsx.
            val guestGroup = CurrentGroup("guest", -1, guestGroupName!!)
            val guestRasp = xlsxApi.rasp(
                groupName = guestGroup.name,
                date = targetDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                useCache = true,
            ).data
                ?: error(context.getString(R.string.error_empty_schedule_response))
            guestGroup to guestRasp
        }

        ScheduleCache.save(context, group, rasp)
        buildWidgetState(context, group.name, rasp, isOffline = false)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Try fallback to cached data
        val cached = ScheduleCache.load(context)
        if (cached != null) {
            buildWidgetState(context, cached.group.name, cached.rasp, isOffline = true)
        } else {
            WidgetState.Error(friendlyErrorMessage(context, e))
        }
    }
}
