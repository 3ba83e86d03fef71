/*
 * Selects a tab by writing its index into the shared selected-tab state.
 */
package ru.fennelor.mobile

import androidx.compose.runtime.MutableState

class SelectTabAction(
    private val selectedTab: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(tab: Int) {
        selectedTab.value = tab
    }
}
