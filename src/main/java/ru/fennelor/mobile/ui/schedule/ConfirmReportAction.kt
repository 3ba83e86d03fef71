/*
 * Returns a click handler that closes the report confirmation and passes the date stored by
 * OpenReportConfirmAction, which may be null, to reportScheduleIssue.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmReportAction(
    viewModel: ScheduleViewModel,
    showReportConfirm: MutableState<Boolean>,
    reportIsoDate: MutableState<String?>,
): () -> Unit {
    return {
        showReportConfirm.value = false
        viewModel.reportScheduleIssue(reportIsoDate.value)
    }
}
