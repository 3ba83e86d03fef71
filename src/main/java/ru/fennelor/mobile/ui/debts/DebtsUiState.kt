/*
 * Debts screen state: loading, loaded debts data, or a displayable error message.
 */
package ru.fennelor.mobile.ui.debts

import ru.fennelor.mobile.data.model.StudentDebtsData

sealed interface DebtsUiState {
    data object Loading : DebtsUiState
    data class Loaded(val data: StudentDebtsData) : DebtsUiState
    data class Error(val message: String) : DebtsUiState
}
