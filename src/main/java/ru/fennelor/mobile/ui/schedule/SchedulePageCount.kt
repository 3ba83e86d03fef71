package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable

/**
 * Page count is the number of loaded days; the cast throws unless the state is Loaded.
 */
@Composable
internal fun SchedulePageCount(uiState: ScheduleUiState): () -> Int =
    { (uiState as ScheduleUiState.Loaded).days.size }
