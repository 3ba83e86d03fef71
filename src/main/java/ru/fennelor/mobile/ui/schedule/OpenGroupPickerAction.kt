/*
 * Returns a click handler that sets the group picker flag so the picker shows.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenGroupPickerAction(showGroupPicker: MutableState<Boolean>): () -> Unit =
    { showGroupPicker.value = true }
