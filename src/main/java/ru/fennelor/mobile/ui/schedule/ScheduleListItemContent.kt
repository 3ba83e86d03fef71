/*
 * Renders one schedule row under a divider. Lessons show today's progress and done state, and gaps
 * are drawn by GapRow.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import java.time.LocalTime

@Composable
internal fun LazyItemScope.ScheduleListItemContent(
    index: Int,
    item: ScheduleItem,
    items: List<ScheduleItem>,
    isToday: Boolean,
    now: LocalTime,
    onOpen: (LessonView) -> Unit,
) {
    // Hairline above each row.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

    when (item) {
        is ScheduleItem.LessonItem -> {
            val lesson = item.lesson
            // Progress is computed only on today's page, so other days never show progress or a
            // done state.
            val progress = if (isToday) computeProgress(lesson.startTime, lesson.endTime, now) else null
            // A lesson counts as done when progress is null and its end time, parsed as an ISO
            // time such as 10:30, is before now. An end time that cannot be parsed counts as not
            // done.
            val isDone = progress == null && isToday && try { LocalTime.parse(lesson.endTime).isBefore(now) } catch (_: Exception) { false }
            LessonRow(
                lesson = lesson,
                progress = progress,
                isDone = isDone,
                onClick = { onOpen(lesson) },
            )
        }
        is ScheduleItem.GapItem -> GapRow(item)
    }
}
