package ru.fennelor.mobile.ui.settings

import androidx.compose.runtime.MutableState

/** Back navigation: returns to the main page first, then leaves the screen. */
internal class BackAction(
    private val onBack: () -> Unit,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Any other page value, even an unknown one, returns to main first.
        if (page.value != "main") {
            page.value = "main"
        } else {
            onBack()
        }
    }
}
