/*
 * Switches the shared settings page state to the notifications page when invoked.
 */
package ru.fennelor.mobile.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the notifications settings page. */
internal class ShowNotificationsAction(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "notifications"
    }
}
