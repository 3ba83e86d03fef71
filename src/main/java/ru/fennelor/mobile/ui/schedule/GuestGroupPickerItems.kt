@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import ru.fennelor.mobile.data.model.InstituteGroups

/** Формирует строки списка групп в [GuestGroupPickerSheet]. */
private class GuestGroupPickerItems(
    private val found: List<Pair<InstituteGroups, String>>,
    private val currentGroup: String,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onGroupSelected: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The row lambdas below capture these locals instead of reading the properties through the
        // picker object.
        val data = found
        val sel = currentGroup
        val scp = scope
        val st = sheetState
        val pick = onGroupSelected
        // Keys come from guestGroupKey per entry; contentType is null for every row, so all rows
        // share one content type.
        lazyColumn.items(
            count = data.size,
            key = { i -> guestGroupKey(data[i]) },
            contentType = { null },
        ) { i ->
            val (groups, groupName) = data[i]
            // A row is marked selected only when its group name equals currentGroup exactly.
            GroupRow(
                name = groupName,
                caption = groups.label,
                isCurrent = groupName == sel,
                onClick = GuestGroupPickerSheetClick(groupName, scp, st, pick),
            )
        }
    }
}
