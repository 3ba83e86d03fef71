package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable

/**
 * Page count is the number of loaded days.
 */
@Composable
internal fun SchedulePageCount(uiState: ScheduleUiState.Loaded): () -> Int =
    { uiState.days.size }
