/*
 * Lists the possible report states: idle, sending, sent, or an error that carries a message
 * string.
 */
package ru.fennelor.mobile.ui.schedule

sealed interface ScheduleReportUiState {
    data object Idle : ScheduleReportUiState
    data object Sending : ScheduleReportUiState
    data object Sent : ScheduleReportUiState
    data class Error(val message: String) : ScheduleReportUiState
}
