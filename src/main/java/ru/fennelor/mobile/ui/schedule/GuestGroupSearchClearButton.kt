/*
 * Shows a clear button only while the shared search text is non-empty. Pressing it empties the
 * text, and the button then disappears.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class GuestGroupSearchClearButton(
    private val query: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading query.value here makes the button appear and disappear as the text changes.
        if (query.value.isNotEmpty()) {
            IconButton(
                onClick = { query.value = "" },
                content = { Icon(Icons.Default.Clear, contentDescription = null) },
            )
        }
    }
}
