/*
 * Holds a done flag and draws CompletionIcon for it when composed.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.runtime.Composable

private class ModuleRowIconContent(private val done: Boolean) {
    @Composable
    fun Content() {
        CompletionIcon(done)
    }
}
