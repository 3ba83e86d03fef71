package ru.fennelor.mobile.ui.profile

import ru.fennelor.mobile.data.model.StudentProfile

/**
 * Loaded always holds a profile. A missing user id or an empty response becomes Error instead.
 */
sealed interface ProfileUiState {
    data object Loading : ProfileUiState
    data class Loaded(val profile: StudentProfile) : ProfileUiState
    data class Error(val message: String) : ProfileUiState
}
