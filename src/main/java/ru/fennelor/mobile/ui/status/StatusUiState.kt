/*
 * The status screen is in one of three states: loading, loaded with data, or showing an error
 * message.
 */
package ru.fennelor.mobile.ui.status

import ru.fennelor.mobile.data.model.StatusResponse

sealed interface StatusUiState {
    data object Loading : StatusUiState
    data class Loaded(val status: StatusResponse) : StatusUiState
    data class Error(val message: String) : StatusUiState
}
