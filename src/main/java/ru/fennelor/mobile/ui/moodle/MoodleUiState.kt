/*
 * Screen states for the Moodle course list: loading, not linked, loaded courses, or an error
 * message.
 */
package ru.fennelor.mobile.ui.moodle

import ru.fennelor.mobile.data.model.MoodleCourse

sealed interface MoodleUiState {
    data object Loading : MoodleUiState
    data object NotLinked : MoodleUiState
    data class Loaded(val courses: List<MoodleCourse>) : MoodleUiState
    data class Error(val message: String) : MoodleUiState
}
