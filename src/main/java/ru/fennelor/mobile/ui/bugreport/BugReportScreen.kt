/*
 * Lets the user write a bug description and hands it to BugReportViewModel, drawing the screen
 * from the view model's state flow. The typed text lives in the screen and is passed to send only
 * when the button is tapped. The state decides the rest: Error adds a message under the field,
 * Sending swaps the button for a spinner, and Sent opens a dialog whose only way out is onBack.
 */
package ru.fennelor.mobile.ui.bugreport

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

@Composable
fun BugReportScreen(onBack: () -> Unit, viewModel: BugReportViewModel = viewModel()) {
    // Collected so that each new state recomposes the screen; the error text, the Sending check
    // and the Sent dialog all read this one value.
    val state by viewModel.state.collectAsState()
    // The text stays local to the screen and survives configuration changes through
    // rememberSaveable; the view model only sees it when send is called.
    var text by rememberSaveable { mutableStateOf("") }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.menu_item_bug_report), onBack)
            Column(Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
                OutlinedTextField(
                    value = text,
                    // Editing after a failed send clears the error.
                    onValueChange = { text = it; viewModel.resetError() },
                    label = { Text(stringResource(R.string.bug_report_description_label)) },
                    placeholder = { Text(stringResource(R.string.bug_report_description_hint)) },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp),
                )
                (state as? BugReportUiState.Error)?.let {
                    // Drawn only while the state is Error, with the message inserted into the
                    // error_prefix string resource.
                    Text(
                        stringResource(R.string.error_prefix, it.message),
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // While Sending there is no button, so a second send cannot be started from this
                // screen until the state changes.
                if (state == BugReportUiState.Sending) {
                    LoadingIndicator()
                } else {
                    // Blank text is dropped by the view model, so the button can stay enabled.
                    Button(onClick = { viewModel.send(text) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.action_send))
                    }
                }
            }
        }
    }

    // Drawn outside the Scaffold so it overlays the form; both dismissing and confirming call
    // onBack, and neither touches the view model's state.
    if (state == BugReportUiState.Sent) {
        AlertDialog(
            onDismissRequest = onBack,
            title = { Text(stringResource(R.string.bug_report_sent_title)) },
            text = { Text(stringResource(R.string.bug_report_sent_message)) },
            confirmButton = { TextButton(onClick = onBack) { Text(stringResource(R.string.action_understood)) } },
        )
    }
}
