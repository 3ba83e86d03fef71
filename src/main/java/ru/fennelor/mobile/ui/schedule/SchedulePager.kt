/*
 * Shows one page per loaded day in a full-size horizontal pager, and each page is a ScheduleList
 * of that day's items. Tapping a lesson stores it in openedLesson together with whether its day is
 * today.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import java.time.LocalTime

@Composable
internal fun BoxScope.SchedulePager(
    pagerState: PagerState,
    uiState: ScheduleUiState.Loaded,
    now: MutableState<LocalTime>,
    openedLesson: MutableState<OpenedLesson?>,
) {
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
    ) { page ->
        val days = uiState.days
        val tab = days[page]
        ScheduleList(
            items = tab.items,
            isToday = tab.isRealToday,
            now = now.value,
            onOpen = { lesson ->
                openedLesson.value = OpenedLesson(lesson, tab.isRealToday)
            },
        )
    }
}
