/*
 * States of a bug report submission: idle, in flight, delivered, or failed with a message.
 */
package ru.fennelor.mobile.ui.bugreport

sealed interface BugReportUiState {
    data object Idle : BugReportUiState
    data object Sending : BugReportUiState
    data object Sent : BugReportUiState
    data class Error(val message: String) : BugReportUiState
}
