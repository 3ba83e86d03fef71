/*
 * Implements a zero-argument callback that passes its stored group, together with the scope, sheet
 * state and selection callback it was built with, to chooseGuestGroup when invoked.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Обработчик нажатия на строку группы в [GuestGroupPickerSheet]: выбирает эту группу.
 */
internal class ChooseGroupAction(
    private val group: String,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val onGroupSelected: (String) -> Unit,
) : () -> Unit {
    /**
     * Every call uses the same group, because the group is fixed when the object is created.
     */
    override fun invoke() {
        chooseGuestGroup(coroutineScope, sheetState, onGroupSelected, group)
    }
}
