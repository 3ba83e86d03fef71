/*
 * Returns a handler that records the ISO date of the page currently shown and then opens the
 * report confirmation that ConfirmReportAction later closes.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenReportConfirmAction(
    uiState: ScheduleUiState.Loaded,
    pagerState: PagerState,
    reportIsoDate: MutableState<String?>,
    showReportConfirm: MutableState<Boolean>,
): () -> Unit {
    return {
        // getOrNull gives null when the current page is beyond the loaded days.
        reportIsoDate.value = uiState.days.getOrNull(pagerState.currentPage)?.isoDate
        showReportConfirm.value = true
    }
}
