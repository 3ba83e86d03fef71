package ru.fennelor.mobile.ui.attendance

import ru.fennelor.mobile.data.model.JournalListItem

/**
 * A response without data is Loaded with an empty list, not Error.
 */
sealed interface AttendanceListUiState {
    data object Loading : AttendanceListUiState
    data class Loaded(val journals: List<JournalListItem>) : AttendanceListUiState
    data class Error(val message: String) : AttendanceListUiState
}
