/*
 * Turns the found institute–group pairs into lazy-list rows, one GroupRow per pair, each marked
 * current when its group name equals currentGroup; the scope, sheet state and callback only feed
 * each row's click handler.
 */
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
        // Keys come from guestGroupKey of each pair, so they must be unique within found, since a
        // lazy list rejects repeated keys.
        lazyColumn.items(
            count = found.size,
            key = { i -> guestGroupKey(found[i]) },
            contentType = { null },
        ) { i ->
            val (institute, groupName) = found[i]
            GroupRow(
                name = groupName,
                caption = institute.label,
                isCurrent = groupName == currentGroup,
                onClick = GuestGroupPickerSheetClick(groupName, scope, sheetState, onGroupSelected),
            )
        }
    }
}
