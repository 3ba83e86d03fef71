/*
 * Returns a handler that hides the report confirmation without reporting and leaves the stored
 * date unchanged.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DismissReportConfirmAction(showReportConfirm: MutableState<Boolean>): () -> Unit =
    { showReportConfirm.value = false }
