/*
 * Shows the student's grade book from GradesViewModel as a spinner, an error text or a scrollable
 * list. The loaded data is grouped by semester once for each new data object. The list then shows
 * an average-score line, an optional empty note, and for each semester a header followed by one
 * GradeRow per entry. GradeRow chooses between a mark, a closed label and a pending label, and
 * adds a line of type, hours and zet only when at least one of them is present.
 */
package ru.fennelor.mobile.ui.grades

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.ZachBookItem
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

/**
 * Reads one state value per composition; whichever branch of the when below is chosen fills the
 * space under the header.
 */
@Composable
fun GradesScreen(onBack: () -> Unit, viewModel: GradesViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.menu_item_grades), onBack)
            when (val current = state) {
                is GradesUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is GradesUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.error_prefix, current.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                is GradesUiState.Loaded -> {
                    val data = current.data
                    // Newest semester first; rows keep their order within a semester.
                    val semesters = remember(data) {
                        // A null semester is grouped as 0, and the descending order puts it last,
                        // so semesters 1, 3 and null give the keys 3, 1, 0. Because remember is
                        // keyed on data, the grouping is redone only when a new data object
                        // arrives.
                        data.items.orEmpty().groupBy { it.semester ?: 0 }.toSortedMap(compareByDescending { it })
                    }
                    LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                        item {
                            // Always the first list item. A present average is printed with two
                            // decimals in the default locale, so 4.456 shows as 4.46 with that
                            // locale's separator; a null average falls back to the no-scores text.
                            Text(
                                data.averageScore?.let { stringResource(R.string.grades_average_score, "%.2f".format(it)) }
                                    ?: stringResource(R.string.grades_no_scores_yet),
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(bottom = 8.dp),
                            )
                        }
                        // Also true when items is null, because orEmpty turns it into an empty
                        // list before grouping.
                        if (semesters.isEmpty()) {
                            item { Text(stringResource(R.string.grades_empty_state), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                        semesters.forEach { (semester, rows) ->
                            item {
                                // The header takes its course only from the first row of the
                                // group; groupBy never makes an empty group, so first() cannot
                                // throw. With course 2 and semester 3, the two resource strings
                                // are joined by a middle dot, and a null course leaves the
                                // semester part on its own.
                                Text(
                                    listOfNotNull(
                                        rows.first().course?.let { stringResource(R.string.grades_course_short, it.toString()) },
                                        stringResource(R.string.grades_semester_short, semester.toString()),
                                    ).joinToString(" · "),
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleSmall,
                                    modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
                                )
                                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                            }
                            // Rows are added without keys, in the order they had within their
                            // group.
                            items(rows) { GradeRow(it) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws two lines per entry: the discipline and its status on top, optional details below. A null
 * or blank discipline shows the unknown-discipline text.
 */
@Composable
private fun GradeRow(row: ZachBookItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                row.discipline?.takeIf { it.isNotBlank() } ?: stringResource(R.string.grades_unknown_discipline),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.width(8.dp))
            // A mark wins; a closed row without one says so; otherwise it is still to come.
            val mark = row.mark?.takeIf { it.isNotBlank() }
            // Only a real mark uses the primary colour; the closed and pending texts use the muted
            // variant colour. closed must be exactly true, so a null counts as not closed.
            Text(
                mark ?: stringResource(if (row.closed == true) R.string.grades_status_closed else R.string.grades_no_scores_yet),
                color = if (mark != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // A blank type and a null hours or zet drop out, so type Exam with hours 72 and no zet
        // gives the type and then the hours string, joined by a middle dot.
        val meta = listOfNotNull(
            row.type?.takeIf { it.isNotBlank() },
            row.hours?.let { stringResource(R.string.grades_hours_short, it.toString()) },
            row.zet?.let { stringResource(R.string.grades_zet_short, it.toString()) },
        ).joinToString(" · ")
        // With all three missing, the joined string is empty and no details line is drawn.
        if (meta.isNotBlank()) {
            Text(meta, modifier = Modifier.padding(top = 3.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
    }
}
