/*
 * Holds the schedule screen as one of four states: loading, awaiting a group choice, a loaded week
 * of day tabs, or an error.
 */
package ru.fennelor.mobile.ui.schedule

sealed interface ScheduleUiState {
    data object Loading : ScheduleUiState

    data object NeedsGroupSelection : ScheduleUiState

    /**
     * Offline, cache and refresh fields default to false or null.
     */
    data class Loaded(
        val groupName: String,
        val weekRangeLabel: String,
        val weekParityLabel: String?,
        val weekParityMark: String?,
        val days: List<DayTab>,
        val defaultSelectedDay: Int,
        val isOffline: Boolean = false,
        val cachedAtMillis: Long? = null,
        val lastUpdatedLabel: String? = null,
        val isRefreshing: Boolean = false,
    ) : ScheduleUiState

    data class Error(
        val message: String,
    ) : ScheduleUiState
}
