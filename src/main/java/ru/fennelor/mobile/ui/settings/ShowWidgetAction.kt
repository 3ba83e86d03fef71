/*
 * Switches the shared page state to the widget page; PageTitleContent then picks its title.
 */
package ru.fennelor.mobile.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the widget settings page. */
internal class ShowWidgetAction(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "widget"
    }
}
