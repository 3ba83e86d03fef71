/*
 * Turns presses on a settings choice row into either a selection or a hold action. Each gesture
 * waits for the first down, then for the release for up to 5000 ms; a release within that time
 * goes to choose, and holding past it calls onHold.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.settings

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A tap selects [value]; holding until the timeout passes calls [onHold] instead. */
internal suspend fun <T> PointerInputScope.pressGestures(
    value: T,
    onHold: ((T) -> Unit)?,
    scope: CoroutineScope,
    sheetState: SheetState,
    selected: T,
    onSelected: (T) -> Unit,
    showSheet: MutableState<Boolean>,
) {
    awaitEachGesture {
        awaitFirstDown()
        // Three outcomes: true when lifted, false when the press is cancelled, null when 5000 ms
        // pass with the finger still down.
        val released = withTimeoutOrNull(5000L) {
            waitForUpOrCancellation() != null
        }
        when {
            released == true -> choose(scope, sheetState, selected, onSelected, showSheet, value)

            // A false result matches neither branch, so a cancelled press does nothing.
            released == null -> onHold?.invoke(value)
        }
    }
}

/** Chooses [value] if it is not [selected] already, then closes the sheet. */
private fun <T> choose(
    scope: CoroutineScope,
    sheetState: SheetState,
    selected: T,
    onSelected: (T) -> Unit,
    showSheet: MutableState<Boolean>,
    value: T,
) {
    if (value != selected) onSelected(value)
    // showSheet is cleared when the hide job completes, including on cancellation, so the sheet
    // leaves composition after its animation.
    scope.launch { sheetState.hide() }.invokeOnCompletion { showSheet.value = false }
}
