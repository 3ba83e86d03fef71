/*
 * Shows the student's debts screen from the view model's state: a header bar, then a spinner, an
 * error message, or a list of debt entries. Entries are raw JSON objects read through small
 * accessors that match keys exactly or case-insensitively and turn booleans, numbers or strings
 * into flags. The loaded branch sorts the items, then a header gives open and total counts and
 * each row shows a name, a status chip, metadata, the teacher and a registration hint.
 */
package ru.fennelor.mobile.ui.debts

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import com.google.gson.JsonObject
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.StudentDebtsData
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

@Composable
fun DebtsScreen(viewModel: DebtsViewModel = viewModel(), onBack: () -> Unit) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val state by viewModel.state.collectAsState()

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            FlatHeader(title = stringResource(R.string.menu_item_debts), onBack = onBack)
            // Binding the state to a local lets the branches below smart-cast it and read message
            // or data.
            when (val current = state) {
                is DebtsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }
                is DebtsUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.error_prefix, current.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                is DebtsUiState.Loaded -> {
                    val data = current.data
                    // The sort reruns only when a new data object arrives, and null graphsItems
                    // becomes an empty list. A missing or unparsable closed flag counts as open.
                    // Years compare as strings, so a missing year sorts last, and a non-numeric
                    // semester counts as 0.
                    val items = remember(data) { sortDebts(data.graphsItems.orEmpty()) }
                    LazyColumn(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp)) {
                        item { DebtsHeader(data, items) }
                        // With no entries an empty item follows the header, so only the name and
                        // the header divider show.
                        if (items.isEmpty()) {
                            item { }
                        } else {
                            itemsIndexed(items) { index, entry ->
                                if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                DebtRow(entry)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Exact key first, then a case-insensitive match.
private fun JsonObject.field(key: String) =
    get(key) ?: entrySet().firstOrNull { it.key.equals(key, ignoreCase = true) }?.value

/**
 * Yields null for a missing key, a non-primitive value or a blank value, and trims the rest; for
 * example "  2 " gives "2".
 */
private fun JsonObject.str(key: String): String? =
    field(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotBlank() }

private fun JsonObject.bool(key: String): Boolean? {
    val p = field(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
    return when {
        p.isBoolean -> p.asBoolean
        // A number counts as true when nonzero after conversion to Int, so 1 gives true and 0
        // gives false.
        p.isNumber -> p.asInt != 0
        else -> when (p.asString.lowercase()) {
            "true" -> true
            "false" -> false
            else -> null
        }
    }
}

// Open debts first, then newest year and semester first.
private fun sortDebts(items: List<JsonObject>): List<JsonObject> =
    items.sortedWith(
        compareBy<JsonObject> { it.bool("closed") == true }
            .thenByDescending { it.str("year").orEmpty() }
            .thenByDescending { it.str("sem")?.toIntOrNull() ?: 0 },
    )

// Drops a trailing ", <type>" from the discipline name.
private fun JsonObject.disciplineName(): String? {
    val dis = str("dis") ?: return null
    // With no type there is no suffix to strip, so the name is returned as it is.
    val type = str("type") ?: return dis
    val suffix = ", $type"
    // For example dis "Math, Exam" and type "exam" give the suffix ", exam", which matches when
    // case is ignored, so the result is "Math".
    return if (dis.endsWith(suffix, ignoreCase = true)) dis.dropLast(suffix.length).trim() else dis
}

@Composable
private fun DebtsHeader(data: StudentDebtsData, list: List<JsonObject>) {
    // Anything whose closed flag isn't true counts as open, which matches the sort and the row
    // chip.
    val openCount = list.count { it.bool("closed") != true }
    Column(Modifier.padding(bottom = 16.dp)) {
        data.studentName?.takeIf(String::isNotBlank)?.let {
            Text(it, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        // With 2 of 5 entries open, the text is built from (2, 5) and shown in the error colour;
        // with 0 open, the all-closed text is shown in a muted colour.
        if (list.isNotEmpty()) {
            Text(
                if (openCount > 0) stringResource(R.string.debts_open_count, openCount, list.size)
                else stringResource(R.string.debts_all_closed),
                modifier = Modifier.padding(top = 3.dp),
                color = if (openCount > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

@Composable
private fun DebtRow(entry: JsonObject) {
    // A missing or unreadable flag reads as false for all three values.
    val closed = entry.bool("closed") == true
    val registered = entry.bool("userRegistered") == true
    val canRegister = entry.bool("allowRegister") == true
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the name all the width left over, so the chip stays at the right
            // edge and long names wrap.
            Text(
                entry.disciplineName() ?: stringResource(R.string.grades_unknown_discipline),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.width(8.dp))
            StatusChip(
                text = stringResource(if (closed) R.string.debts_status_closed else R.string.debts_status_open),
                container = if (closed) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer,
                content = if (closed) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onErrorContainer,
            )
        }
        // Missing parts are left out instead of leaving empty separators; type "Exam" with no year
        // and semester "1" joins into "Exam · " followed by the semester text.
        val meta = listOfNotNull(
            entry.str("type"),
            entry.str("year"),
            entry.str("sem")?.let { stringResource(R.string.grades_semester_short, it) },
        ).joinToString(" · ")
        // When all three parts are missing the string is empty, and the line is skipped.
        if (meta.isNotBlank()) {
            Text(meta, modifier = Modifier.padding(top = 3.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        entry.str("teacher")?.let {
            Text(it, modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // A registered entry always shows the registered text, even when closed. The can-register
        // hint shows only for open entries that allow registration.
        val registration = when {
            registered -> stringResource(R.string.debts_registered)
            !closed && canRegister -> stringResource(R.string.debts_can_register)
            else -> null
        }
        registration?.let {
            Text(it, modifier = Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
private fun StatusChip(text: String, container: Color, content: Color) {
    // The caller picks the container and content colours, so the same chip serves both open and
    // closed states.
    Surface(shape = RoundedCornerShape(8.dp), color = container) {
        Text(
            text,
            color = content,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
