package ru.fennelor.mobile.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.StatusLog
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator
import ru.fennelor.mobile.ui.common.formatYakutskDateTime

@Composable
fun StatusScreen(onBack: () -> Unit, viewModel: StatusViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    // Retry after a failed first load, and refresh over a loaded status.
    val retry = remember(viewModel) { StatusRetryAction(viewModel) }
    val refresh = remember(viewModel) { StatusRefreshAction(viewModel) }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.status_title), onBack)
            when (val current = state) {
                is StatusUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is StatusUiState.Error -> Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        stringResource(R.string.error_prefix, current.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                    TextButton(onClick = retry) { Text(stringResource(R.string.action_retry)) }
                }
                is StatusUiState.Loaded -> {
                    val status = current.status
                    LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                        item {
                            Text(
                                stringResource(R.string.status_updated, timeOrNever(status.updatedAt)),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                stringResource(R.string.status_last_check, timeOrNever(status.lastCheck)),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            TextButton(onClick = refresh) { Text(stringResource(R.string.status_refresh)) }
                        }
                        item { SectionTitle(stringResource(R.string.status_section_faculties)) }
                        items(status.faculties) {
                            StatusRow(it.label, it.color, it.lastOk, it.note, it.groups?.let { n -> stringResource(R.string.status_groups, n) })
                        }
                        item { SectionTitle(stringResource(R.string.status_section_services)) }
                        items(status.external) { StatusRow(it.label, it.color, it.lastOk, it.note, null) }
                        item { SectionTitle(stringResource(R.string.status_section_logs)) }
                        if (status.logs.isEmpty()) {
                            item { Text(stringResource(R.string.status_empty_logs), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                        items(status.logs) { LogRow(it) }
                    }
                }
            }
        }
    }
}

@Composable
private fun timeOrNever(iso: String?): String =
    iso?.let(::formatYakutskDateTime) ?: stringResource(R.string.status_never)

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
    )
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * One faculty or service: a dot and word for its colour, then when it last answered and its note.
 */
@Composable
private fun StatusRow(label: String, color: String, lastOk: String?, note: String?, groups: String?) {
    // Anything the server names other than green, yellow or red shows as grey.
    val (dot, word) = when (color) {
        "green" -> Color(0xFF2E7D32) to R.string.status_word_green
        "yellow" -> Color(0xFFF9A825) to R.string.status_word_yellow
        "red" -> Color(0xFFC62828) to R.string.status_word_red
        else -> Color(0xFF9E9E9E) to R.string.status_word_grey
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(10.dp).background(dot, CircleShape))
            Spacer(Modifier.width(8.dp))
            Text(label, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            Text(stringResource(word), color = dot, style = MaterialTheme.typography.labelMedium)
        }
        val meta = listOfNotNull(groups, stringResource(R.string.status_last_ok, timeOrNever(lastOk)), note?.takeIf { it.isNotBlank() })
        Text(
            meta.joinToString(" · "),
            modifier = Modifier.padding(start = 18.dp, top = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun LogRow(log: StatusLog) {
    val level = when (log.level) {
        "ok" -> R.string.status_level_ok
        "warn" -> R.string.status_level_warn
        "error" -> R.string.status_level_error
        else -> R.string.status_level_info
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(
            listOfNotNull(log.at?.let(::formatYakutskDateTime), stringResource(level)).joinToString(" · "),
            color = if (log.level == "error") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(log.text, style = MaterialTheme.typography.bodySmall)
    }
}
