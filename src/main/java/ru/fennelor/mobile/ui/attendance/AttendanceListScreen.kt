/*
 * Composable for the semester's journal list. It collects listState from an AttendanceViewModel
 * and, under a FlatHeader, draws one of three states: a centred spinner, a centred error text, or
 * a lazy list of journals. By default the view model is the one scoped to the current
 * ViewModelStoreOwner, so it outlives recomposition and a configuration change. Each row shows dis
 * and, when present, the teacher's name. A tap anywhere in a row passes that journal's id to
 * onDisciplineClick, which opens its detail.
 */
package ru.fennelor.mobile.ui.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

/**
 * The semester's journals; a tap hands the journal id on to onDisciplineClick.
 */
@Composable
fun AttendanceListScreen(
    onBack: () -> Unit,
    onDisciplineClick: (Int) -> Unit,
    viewModel: AttendanceViewModel = viewModel(),
) {
    // collectAsState recomposes the screen on each new state; the by delegate unwraps the State.
    val state by viewModel.listState.collectAsState()
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.menu_item_attendance), onBack)
            // Binding s gives a smart cast in each branch; state itself is a delegated property,
            // which Kotlin cannot smart-cast.
            when (val s = state) {
                is AttendanceListUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is AttendanceListUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // error_prefix formats the message into the resource's template.
                    Text(
                        stringResource(R.string.error_prefix, s.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                is AttendanceListUiState.Loaded -> LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                    // An empty list gets one hint row; the itemsIndexed call below then adds
                    // nothing.
                    if (s.journals.isEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.attendance_no_journals),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 12.dp),
                            )
                        }
                    }
                    // A divider goes above every row except the first, so n journals get n − 1
                    // dividers, e.g. 3 journals give 2.
                    itemsIndexed(s.journals) { index, journal ->
                        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        // clickable comes before padding, so the touch area includes the vertical
                        // padding.
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clickable { onDisciplineClick(journal.id) }
                                .padding(vertical = 12.dp),
                        ) {
                            Text(journal.dis, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                            // A null teacher name drops the second line rather than showing an
                            // empty one.
                            journal.teacherName?.let {
                                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
