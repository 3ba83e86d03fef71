/*
 * Implements a zero-argument callback for an (institute, group) pair that keeps only the group
 * string and passes it to chooseGuestGroup with the stored scope, sheet state and callback.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Обработчик выбора группы из пары (институт, группа) в [GuestGroupPickerSheet].
 */
internal class ChooseGroupFromPairAction(
    private val group: String,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val onGroupSelected: (String) -> Unit,
) : () -> Unit {
    /**
     * The institute is not stored, so only the group string reaches chooseGuestGroup.
     */
    override fun invoke() {
        chooseGuestGroup(coroutineScope, sheetState, onGroupSelected, group)
    }
}
