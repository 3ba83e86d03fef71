package ru.fennelor.mobile.ui.profile

import ru.fennelor.mobile.data.model.StudentCard

/**
 * Idle until the card is asked for; the dialog is shown for every other state.
 */
sealed interface StudentCardUiState {
    data object Idle : StudentCardUiState
    data object Loading : StudentCardUiState
    data class Loaded(val card: StudentCard) : StudentCardUiState
    data class Error(val message: String) : StudentCardUiState
}
