@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.fennelor.mobile.data.model.InstituteGroups

/**
 * Прячет лист выбора группы и после этого сообщает выбранную группу (как `choose` в
 * [GuestGroupPickerSheet]); invokeOnCompletion срабатывает и при отмене анимации.
 */
internal fun chooseGuestGroup(
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    onGroupSelected: (String) -> Unit,
    group: String,
) {
    coroutineScope.launch { sheetState.hide() }.invokeOnCompletion { onGroupSelected(group) }
}

/** Ключ строки пары (институт, группа) в [GuestGroupPickerSheet], см. [GroupPairKey]. */
internal fun guestGroupKey(pair: Pair<InstituteGroups, String>): Any = GroupPairKey(pair)
