package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ScheduleListItemContent(
    index: Int,
    item: ScheduleItem,
    items: List<ScheduleItem>,
    isToday: Boolean,
    now: java.time.LocalTime,
    onOpen: (LessonView) -> Unit,
) {
    // Hairline above each row.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

    // Any other item kind gets only the divider.
    when (item) {
        is ScheduleItem.LessonItem -> {
            val l = item.lesson
            val progress = if (isToday) computeProgress(l.startTime, l.endTime, now) else null
            // Done only on today's tab, with no progress shown and the end time passed; an end
            // time that fails to parse counts as not done.
            val isDone = progress == null && isToday && try { java.time.LocalTime.parse(l.endTime).isBefore(now) } catch (_: Exception) { false }
            LessonRow(
                lesson = l,
                progress = progress,
                isDone = isDone,
                onClick = { onOpen(l) },
            )
        }
        is ScheduleItem.GapItem -> GapRow(item)
        else -> Unit
    }
}
