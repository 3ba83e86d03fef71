package ru.fennelor.mobile.ui.attendance

/**
 * One journal: its discipline, teacher (may be absent) and the student's marks in date order.
 */
sealed interface AttendanceDetailUiState {
    data object Loading : AttendanceDetailUiState
    data class Loaded(val subject: String, val teacher: String?, val marks: List<AttendanceMark>) : AttendanceDetailUiState
    data class Error(val message: String) : AttendanceDetailUiState
}
