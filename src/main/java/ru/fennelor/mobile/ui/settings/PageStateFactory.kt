package ru.fennelor.mobile.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Creates the settings page state, starting on the main page. */
internal object PageStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        // Starting on "main" means the first back press leaves the screen.
        return mutableStateOf("main")
    }
}
