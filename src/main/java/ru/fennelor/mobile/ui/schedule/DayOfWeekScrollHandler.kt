/*
 * Returns a handler that finds the first loaded day whose dayOfWeek matches the given value and
 * animates the pager to that day's page.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun DayOfWeekScrollHandler(
    uiState: ScheduleUiState.Loaded,
    scope: CoroutineScope,
    pagerState: PagerState,
): (Int) -> Unit {
    return { dayOfWeek ->
        val days = uiState.days
        val index = days.indexOfFirst { it.dayOfWeek == dayOfWeek }
        // A day that is not loaded gives -1, and nothing happens.
        if (index != -1) scope.launch { pagerState.animateScrollToPage(index) }
    }
}
