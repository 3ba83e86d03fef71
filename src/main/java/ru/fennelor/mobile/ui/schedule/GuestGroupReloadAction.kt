package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableIntState

/**
 * Each call adds one to the shared key, for example turning 0 into 1.
 */
private class GuestGroupReloadAction(
    private val reloadKey: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        reloadKey.intValue += 1
    }
}
