/*
 * State of the lecture screen: loading, a title with its HTML body, or an error message.
 */
package ru.fennelor.mobile.ui.moodle

sealed interface LectureUiState {
    data object Loading : LectureUiState
    data class Loaded(val title: String, val html: String) : LectureUiState
    data class Error(val message: String) : LectureUiState
}
