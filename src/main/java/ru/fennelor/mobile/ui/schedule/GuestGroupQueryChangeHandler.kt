/*
 * Copies each new search text straight into the shared query state.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableState

private class GuestGroupQueryChangeHandler(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        query.value = text
    }
}
