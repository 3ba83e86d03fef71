/*
 * Renders the attendance detail for one journal by collecting the view model's detail state,
 * asking it to load on entry and showing a loading spinner, an error message or the loaded list of
 * marks. The header title switches from a generic attendance label to the subject once data is
 * loaded. The loaded list shows an optional teacher line, then at most five marks until the user
 * expands it. MarkRow turns each mark into an hour label and a coloured status word.
 */
package ru.fennelor.mobile.ui.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

@Composable
fun AttendanceDetailScreen(
    journalId: Int,
    viewModel: AttendanceViewModel = viewModel(),
    onBack: () -> Unit,
) {
    // Collecting the flow as state makes the screen recompose on every new detail state the view
    // model emits.
    val state by viewModel.detailState.collectAsState()
    // Keyed on journalId, the load runs once on entry and again only when the id changes, not on
    // every recomposition.
    LaunchedEffect(journalId) { viewModel.loadDetail(journalId) }
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            val loaded = state as? AttendanceDetailUiState.Loaded
            // Before data arrives, and on error, the title falls back to the generic attendance
            // string.
            FlatHeader(loaded?.subject ?: stringResource(R.string.menu_item_attendance), onBack)
            when (val s = state) {
                is AttendanceDetailUiState.Loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { LoadingIndicator() }
                is AttendanceDetailUiState.Error -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { Text(text = stringResource(R.string.error_prefix, s.message), modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
                is AttendanceDetailUiState.Loaded -> {
                    // Keyed on journalId, the list goes back to collapsed when a different journal
                    // is shown. The flag also resets if the state leaves the Loaded branch,
                    // because the branch's remembered values are dropped.
                    val expanded = remember(journalId) { mutableStateOf(false) }
                    // take(5) returns the whole list when it is shorter. For example, 8 marks show
                    // 5 collapsed and 8 expanded, while 3 marks show 3 either way.
                    val visible = if (expanded.value) s.marks else s.marks.take(5)
                    LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                        // Without a teacher the list starts directly with the marks.
                        if (s.teacher != null) {
                            item {
                                Text(
                                    text = s.teacher,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.padding(bottom = 8.dp),
                                )
                            }
                        }
                        itemsIndexed(visible) { index, mark ->
                            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                            MarkRow(mark)
                        }
                        // The toggle appears only when something is hidden. With exactly 5 marks
                        // there is no button.
                        if (s.marks.size > 5) {
                            item {
                                // Flipping the flag recomposes the list, which changes both the
                                // visible marks and the button label.
                                TextButton(onClick = { expanded.value = !expanded.value }, modifier = Modifier.fillMaxWidth()) {
                                    Text(
                                        stringResource(
                                            if (expanded.value) R.string.action_collapse else R.string.action_show_more,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MarkRow(mark: AttendanceMark) {
    val text: String
    val color: Color
    // Branch order matters: an unmarked entry shows as not marked even if isAbsence is set. Only
    // marked, non-absence entries show their raw value.
    when {
        !mark.isMarked -> {
            text = stringResource(R.string.attendance_not_marked)
            color = MaterialTheme.colorScheme.onSurfaceVariant
        }
        mark.isAbsence -> {
            text = stringResource(R.string.attendance_absence)
            color = MaterialTheme.colorScheme.error
        }
        else -> {
            text = stringResource(R.string.attendance_mark_value, mark.rawValue)
            color = MaterialTheme.colorScheme.primary
        }
    }
    // SpaceBetween keeps the hour label at the left and pushes the status to the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The label is built from the format resource using the mark's date and hour number.
        Text(
            text = stringResource(R.string.attendance_hour_label, mark.date, mark.hourNumber),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
            color = color,
        )
    }
}
