/*
 * Adds one lazy-column item per group. The key, content type and content are given as function
 * objects that all read the same groups list by index, so they stay in step.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Содержимое списка групп в [GuestGroupPickerSheet]: по строке на группу, ключ — сама группа.
 */
internal class GroupList(
    private val groups: List<String>,
    private val currentGroup: String?,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val onGroupSelected: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // GroupIdentityKey makes each group string its own key. Lazy lists need unique keys, so
        // each name may appear in groups only once.
        lazyColumn.items(
            count = groups.size,
            key = GroupKeyFn(GroupIdentityKey, groups),
            contentType = GroupContentType(GroupNullContentType, groups),
            itemContent = GroupItemContent(groups, currentGroup, coroutineScope, sheetState, onGroupSelected),
        )
    }
}
