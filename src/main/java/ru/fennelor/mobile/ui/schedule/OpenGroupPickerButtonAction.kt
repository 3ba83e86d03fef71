/*
 * Returns a handler that shows the group picker, just as OpenGroupPickerAction does.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenGroupPickerButtonAction(showGroupPicker: MutableState<Boolean>): () -> Unit =
    { showGroupPicker.value = true }
