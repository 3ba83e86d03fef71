/*
 * Lists the user's notifications from NotificationsViewModel under a flat header, with a spinner
 * while loading and an error text on failure. A loaded list shows each notification's title and
 * body, plus its creation time converted by formatYakutskDateTime when one is present. Items are
 * keyed by id and separated by dividers.
 */
package ru.fennelor.mobile.ui.notifications

import androidx.compose.foundation.background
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
import ru.fennelor.mobile.ui.common.formatYakutskDateTime

@Composable
fun NotificationsScreen(onBack: () -> Unit, viewModel: NotificationsViewModel = viewModel()) {
    // Collecting the flow makes every new state redraw the body under the header.
    val state by viewModel.state.collectAsState()

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.menu_item_notifications), onBack)
            // Whichever state is current replaces the whole area under the header; Loading and
            // Error centre their content in a full-size box.
            when (val current = state) {
                is NotificationsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is NotificationsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.error_prefix, current.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                is NotificationsUiState.Loaded -> LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                    // An empty Loaded list shows this note, and itemsIndexed below then adds
                    // nothing, so the note and the items never appear together.
                    if (current.items.isEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.notifications_empty_state),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(vertical = 12.dp),
                            )
                        }
                    }
                    // Lazy list keys must be unique, so two notifications with the same id make
                    // Compose throw. The index is used only to draw a divider above every item but
                    // the first.
                    itemsIndexed(current.items, key = { _, n -> n.id }) { index, n ->
                        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                            // Title and body are drawn as given, with no fallback for empty text.
                            Text(n.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                            Text(n.body, modifier = Modifier.padding(top = 2.dp), style = MaterialTheme.typography.bodyMedium)
                            // A null createdAt leaves out the time line; a string that fails to
                            // parse is shown as received.
                            n.createdAt?.let {
                                Text(
                                    formatYakutskDateTime(it),
                                    modifier = Modifier.padding(top = 4.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
