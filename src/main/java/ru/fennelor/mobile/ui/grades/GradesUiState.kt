/*
 * Grades screen state: loading, loaded ZachBookData, or a displayable error message.
 */
package ru.fennelor.mobile.ui.grades

import ru.fennelor.mobile.data.model.ZachBookData

sealed interface GradesUiState {
    data object Loading : GradesUiState
    data class Loaded(val data: ZachBookData) : GradesUiState
    data class Error(val message: String) : GradesUiState
}
