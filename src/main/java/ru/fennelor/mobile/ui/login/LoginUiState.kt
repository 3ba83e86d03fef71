/*
 * Login screen states: idle, loading, success, or an error carrying text.
 */
package ru.fennelor.mobile.ui.login

sealed interface LoginUiState {
    data object Idle : LoginUiState
    data object Loading : LoginUiState
    data object Success : LoginUiState
    data class Error(val message: String) : LoginUiState
}
