/*
 * The schedule tab. It shows one of the four view model states: a spinner, the guest's prompt to
 * pick a group, an error with retry, or the loaded week: a header (group, week, offline and
 * last-edited lines, report button), the day tabs and a pager of day lists under pull-to-refresh.
 * A tapped lesson opens its detail over the tab; the guest group picker and the report
 * confirmation are shown on demand.
 */
package ru.fennelor.mobile.ui.schedule

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import java.text.DateFormat
import java.time.Duration
import java.time.LocalTime
import java.util.Date
import kotlinx.coroutines.delay
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.AuthState
import ru.fennelor.mobile.ui.common.LoadingIndicator
import ru.fennelor.mobile.ui.common.currentAppLocale
import ru.fennelor.mobile.ui.common.formatYakutskDateTime

/**
 * Collects three view model flows and keeps the picker flag, the opened lesson and a shared clock.
 * The detail dialog and the picker are composed after the main Box, so they sit above it.
 */
@Composable
fun ScheduleScreen(viewModel: ScheduleViewModel = viewModel()) {
    val uiState by viewModel.state.collectAsState()
    val updateMessage by viewModel.updateMessage.collectAsState()
    val reportState by viewModel.reportState.collectAsState()
    val context = LocalContext.current
    // One flag serves the guest prompt button, the tappable group name in LoadedSchedule and the
    // picker sheet below; both closing and choosing in the sheet clear it.
    val showGroupPicker = remember { mutableStateOf(false) }
    // Passed down to the pager through LoadedSchedule and cleared by the detail dialog's dismiss;
    // while it is non-null, the dialog is composed.
    val openedLesson = remember { mutableStateOf<OpenedLesson?>(null) }
    // A shared clock for today's progress, read by the pager and the detail dialog, so both move
    // together when the loop below replaces it.
    val now = remember { mutableStateOf(LocalTime.now()) }

    // Today's progress moves on once a minute.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled, which happens when ScheduleScreen
        // leaves composition; delay is where the cancellation lands.
        while (true) {
            // The first tick comes a minute after entry, not at the next minute boundary: opened
            // at 10:00:45, the clock steps to 10:01:45, then to 10:02:45.
            delay(60_000)
            now.value = LocalTime.now()
        }
    }
    // A sent report or its error is told once, then the report state returns to idle.
    LaunchedEffect(reportState) {
        // The effect is keyed on reportState, so it restarts with each new report state, and only
        // Sent or Error produce a message.
        val text = when (val report = reportState) {
            is ScheduleReportUiState.Sent -> context.getString(R.string.schedule_report_sent)
            is ScheduleReportUiState.Error -> report.message
            else -> null
        }
        if (text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            // Without the reset, the state would stay Sent or Error, and the toast would show
            // again whenever this screen re-enters composition and the effect starts anew.
            viewModel.resetReportState()
        }
    }

    // The outer Box lets the update notice be aligned at the bottom and drawn on top of whichever
    // state branch is showing.
    Box(Modifier.fillMaxSize()) {
        when (val state = uiState) {
            is ScheduleUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                LoadingIndicator()
            }
            is ScheduleUiState.NeedsGroupSelection -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.guest_pick_group_prompt), textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                // The action is built around showGroupPicker, the same flag that composes
                // GuestGroupPickerSheet at the end of this function.
                Button(onClick = OpenGroupPickerButtonAction(showGroupPicker)) {
                    Text(stringResource(R.string.guest_pick_group_button))
                }
            }
            is ScheduleUiState.Error -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.error_prefix, state.message),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                )
                // The same reload action backs pull-to-refresh in LoadedSchedule, so retry and
                // refresh share one path.
                TextButton(onClick = ReloadScheduleAction(viewModel)) {
                    Text(stringResource(R.string.action_retry))
                }
            }
            is ScheduleUiState.Loaded -> LoadedSchedule(state, viewModel, now, openedLesson, showGroupPicker)
        }
        // The "schedule updated" notice floats over the bottom of the tab while it lasts.
        updateMessage?.let {
            // Composed after the state branch, the Surface draws over it and disappears as soon as
            // updateMessage turns null.
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.inverseSurface,
            ) {
                Text(it, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp))
            }
        }
    }

    // Reading now.value here recomposes the dialog on each minute tick, so an open lesson's
    // progress keeps moving; dismiss clears openedLesson, which removes the dialog.
    openedLesson.value?.let { opened ->
        LessonDetailDialog(opened, now.value) { openedLesson.value = null }
    }
    // Selecting closes the sheet before the group is handed to the view model; dismissing only
    // closes it.
    if (showGroupPicker.value) {
        GuestGroupPickerSheet(
            onDismiss = { showGroupPicker.value = false },
            onGroupSelected = { group ->
                showGroupPicker.value = false
                viewModel.setGuestGroup(group)
            },
        )
    }
}

/**
 * The pager state links tabs and pages: a tab tap goes through scrollToDay, and the current page
 * picks the highlighted tab. The report confirmation lives here as local state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LoadedSchedule(
    state: ScheduleUiState.Loaded,
    viewModel: ScheduleViewModel,
    now: MutableState<LocalTime>,
    openedLesson: MutableState<OpenedLesson?>,
    showGroupPicker: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showReportConfirm = remember { mutableStateOf(false) }
    // Held between opening and confirming the report: both OpenReportConfirmAction and
    // ConfirmReportAction receive this state.
    val reportIsoDate = remember { mutableStateOf<String?>(null) }
    // indexOfFirst gives -1 when the default day has no page, e.g. a default Sunday over
    // Monday–Saturday, and coerceAtLeast(0) then opens the first page; initialPage only counts
    // when the pager state is first created.
    val pagerState = rememberPagerState(
        initialPage = state.days.indexOfFirst { it.dayOfWeek == state.defaultSelectedDay }.coerceAtLeast(0),
        pageCount = SchedulePageCount(state),
    )
    val dayAbbreviations = remember { context.resources.getStringArray(R.array.day_abbreviations) }
    // Built from the state, the scope and the pager state; the tabs below call it with a tapped
    // tab's day of week.
    val scrollToDay = DayOfWeekScrollHandler(state, scope, pagerState)
    // Delegating to the State makes the header recompose when the login state changes, switching
    // the group name between plain and tappable.
    val isLoggedIn by AuthState.isLoggedIn
    val muted = MaterialTheme.colorScheme.onSurfaceVariant

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp, top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // A guest changes the group by tapping its name.
                Text(
                    state.groupName,
                    modifier = if (isLoggedIn) Modifier else Modifier.clickable(onClick = OpenGroupPickerAction(showGroupPicker)),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                // A blank range and a null parity are dropped before joining: a blank range with a
                // parity yields only the parity, and both missing yields an empty string and no
                // line.
                val week = listOfNotNull(state.weekRangeLabel.ifBlank { null }, state.weekParityLabel).joinToString(" · ")
                if (week.isNotEmpty()) {
                    Text(week, color = muted, style = MaterialTheme.typography.bodyMedium)
                }
                // The offline line is red; a null cachedAtMillis selects the string without a
                // time. A present one is formatted as short date and time in the locale from
                // currentAppLocale.
                if (state.isOffline) {
                    Text(
                        state.cachedAtMillis?.let {
                            val at = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, currentAppLocale())
                                .format(Date(it))
                            stringResource(R.string.offline_schedule_with_time, at)
                        } ?: stringResource(R.string.offline_schedule_no_time),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                state.lastUpdatedLabel?.let {
                    Text(stringResource(R.string.last_edited, formatYakutskDateTime(it)), color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The action is built with the pager state, the date holder and the dialog flag; the
            // confirmation below appears once that flag is true.
            TextButton(onClick = OpenReportConfirmAction(state, pagerState, reportIsoDate, showReportConfirm)) {
                Text(stringResource(R.string.schedule_report_button))
            }
        }
        // getOrNull covers a page index with no day, such as an empty week, by falling back to the
        // default day.
        val selectedDay = state.days.getOrNull(pagerState.currentPage)?.dayOfWeek ?: state.defaultSelectedDay
        LazyRow(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // The item class is called from a lambda: a class is not a composable lambda itself.
            val dayTab = DayTabItemContent(state.days, selectedDay, { tab -> scrollToDay(tab.dayOfWeek) }, dayAbbreviations)
            // this is the LazyItemScope, passed explicitly because dayTab is an ordinary function
            // object that takes the scope and the index.
            items(count = state.days.size) { index -> dayTab(this, index) }
        }
        // The indicator follows state.isRefreshing from the view model, not a local flag, so it
        // spins until a Loaded state with isRefreshing false arrives; weight(1f) gives the pager
        // the height left under the header and tabs.
        PullToRefreshBox(
            isRefreshing = state.isRefreshing,
            onRefresh = ReloadScheduleAction(viewModel),
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // The pager gets the shared clock and the opened-lesson state, the same objects
            // ScheduleScreen reads for the detail dialog.
            SchedulePager(pagerState, state, now, openedLesson)
        }
    }

    // Cancel and an outside dismissal share DismissReportConfirmAction; only confirm passes the
    // view model and reportIsoDate on.
    if (showReportConfirm.value) {
        AlertDialog(
            onDismissRequest = DismissReportConfirmAction(showReportConfirm),
            title = { Text(stringResource(R.string.schedule_report_confirm_title)) },
            text = { Text(stringResource(R.string.schedule_report_confirm_message)) },
            confirmButton = {
                TextButton(onClick = ConfirmReportAction(viewModel, showReportConfirm, reportIsoDate)) {
                    Text(stringResource(R.string.action_send))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissReportConfirmAction(showReportConfirm)) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}

/**
 * Derives the card's state from the opened lesson and the clock: progress and remaining minutes
 * while the lesson runs today, and a past mark once today's lesson is over.
 */
@Composable
private fun LessonDetailDialog(opened: OpenedLesson, now: LocalTime, onDismiss: () -> Unit) {
    val lesson = opened.lesson
    // Progress is computed only for today's lessons; on any other day the card shows neither
    // progress nor a past mark.
    val progress = if (opened.isToday) computeProgress(lesson.startTime, lesson.endTime, now) else null
    // The end time is parsed separately; if parsing fails, end is null, so isPast is false and
    // minutesLeft is null.
    val end = runCatching { LocalTime.parse(lesson.endTime) }.getOrNull()
    // Lesson 08:00–09:35 at 10:00: progress is null and end is before now, so it is past. At
    // exactly 09:35, progress is already null but end is not before now, so neither mark shows.
    val isPast = opened.isToday && progress == null && end != null && end.isBefore(now)
    // toMinutes truncates: at 09:00:30 with end 09:35, 34.5 minutes remain and 34 is shown.
    val minutesLeft = if (progress != null && end != null) Duration.between(now, end).toMinutes() else null
    val weekLabel = stringResource(
        when (lesson.weekType) {
            1 -> R.string.lesson_week_odd
            2 -> R.string.lesson_week_even
            else -> R.string.lesson_week_every
        },
    )
    // usePlatformDefaultWidth false lets the Surface fill the whole screen instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            LessonDetailContent(
                lesson = lesson,
                onDismiss = onDismiss,
                progress = progress,
                isPast = isPast,
                minutesLeft = minutesLeft,
                weekLabel = weekLabel,
                typeNames = emptyMap(),
                uriHandler = LocalUriHandler.current,
            )
        }
    }
}

/** Список одного дня: занятия и окна; пустой день — одна подпись. */
@Composable
internal fun ScheduleList(
    items: List<ScheduleItem>,
    isToday: Boolean,
    now: LocalTime,
    onOpen: (LessonView) -> Unit,
) {
    if (items.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.no_lessons_today), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
        // Each row also receives the whole list and its index, along with the day flag and the
        // clock.
        itemsIndexed(items) { index, item ->
            ScheduleListItemContent(index, item, items, isToday, now, onOpen)
        }
    }
}

/**
 * Доля прошедшего времени занятия (0..1) на момент [now]; null до начала, после конца и для
 * времени, которое не удалось разобрать.
 */
internal fun computeProgress(startTime: String, endTime: String, now: LocalTime): Float? = try {
    // Example: start 08:00, end 09:30 and now 08:45 give 45 of 90 minutes, so 0.5. The start is
    // inclusive (0.0 at 08:00) and the end exclusive (null at 09:30).
    val start = LocalTime.parse(startTime)
    val end = LocalTime.parse(endTime)
    // When end is not after start, every now is either before start or not before end, so the
    // result is always null and the division below never sees zero.
    if (now.isBefore(start) || !now.isBefore(end)) {
        null
    } else {
        Duration.between(start, now).toMillis().toFloat() / Duration.between(start, end).toMillis()
    }
} catch (_: Exception) {
    // Unparseable strings throw from LocalTime.parse and land here as null, the same as a time
    // outside the lesson.
    null
}

/** Строка занятия: время, тип и предмет, номер пары, аудитория, преподаватель, замена, ход пары. */
@Composable
internal fun LessonRow(lesson: LessonView, progress: Float?, isDone: Boolean, onClick: () -> Unit) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // clickable comes before padding, so the whole padded row is the touch target; alpha dims a
    // done lesson's content to half.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp)
            .alpha(if (isDone) 0.5f else 1f),
    ) {
        Column(Modifier.width(64.dp)) {
            Text(lesson.startTime, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
            Text(lesson.endTime, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Column(Modifier.weight(1f)) {
            lesson.type?.let {
                // Uppercasing uses the locale from currentAppLocale rather than the device
                // default.
                Text(it.uppercase(currentAppLocale()), color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
            }
            Text(lesson.subject, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // A missing number and a blank room or teacher are dropped: number 2, a blank room and
            // a present teacher join as the number text · teacher.
            val meta = listOfNotNull(
                lesson.lessonNumber?.let { stringResource(R.string.lesson_number, it) },
                lesson.room.ifBlank { null },
                lesson.teacherLine.ifBlank { null },
            ).joinToString(" · ")
            if (meta.isNotEmpty()) {
                Text(meta, color = muted, style = MaterialTheme.typography.bodySmall)
            }
            lesson.substitution?.let {
                Text(stringResource(R.string.substitution_prefix, it), color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall)
            }
            // A non-null progress shows both the label and the bar; null shows neither.
            progress?.let {
                Text(stringResource(R.string.lesson_in_progress), color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 4.dp))
                LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
            }
        }
    }
}

/** Окно между парами: его время и длительность. */
@Composable
internal fun GapRow(gap: ScheduleItem.GapItem) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.width(64.dp)) {
            Text(gap.startTime, color = muted, style = MaterialTheme.typography.bodySmall)
            Text(gap.endTime, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Text(stringResource(R.string.gap_label, gap.durationLabel), color = muted, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Подпись и значение в карточке занятия. */
@Composable
internal fun DetailLine(label: String, value: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

/** Время занятия в карточке; у идущего занятия — ход и остаток минут, у прошедшего — пометка. */
@Composable
internal fun LessonTimeline(
    startTime: String,
    endTime: String,
    progress: Float?,
    isPast: Boolean,
    minutesLeft: Long?,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.lesson_time, startTime, endTime), fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
        // Progress wins over isPast: a running lesson never shows the done mark, and a lesson that
        // is neither running nor past shows only its time.
        if (progress != null) {
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            // A running lesson with no minutesLeft shows 0 minutes rather than hiding the line.
            Text(stringResource(R.string.lesson_progress_left, minutesLeft ?: 0L), color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium)
        } else if (isPast) {
            Text(stringResource(R.string.lesson_progress_done), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}
