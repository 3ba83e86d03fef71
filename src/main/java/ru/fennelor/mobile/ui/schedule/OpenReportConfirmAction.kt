package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenReportConfirmAction(
    uiState: ScheduleUiState,
    pagerState: androidx.compose.foundation.pager.PagerState,
    reportIsoDate: MutableState<String?>,
    showReportConfirm: MutableState<Boolean>,
): () -> Unit {
    return {
        val loaded = uiState as ScheduleUiState.Loaded
        // A current page past the day list stores a null date instead of throwing.
        reportIsoDate.value = loaded.days.getOrNull(pagerState.currentPage)?.isoDate
        showReportConfirm.value = true
    }
}
