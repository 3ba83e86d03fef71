/*
 * Dismisses the update banner, selects tab 1 and stores "update" as the pending menu route;
 * ClearPendingRouteAction resets that state to null.
 */
package ru.fennelor.mobile

import androidx.compose.runtime.MutableState
import ru.fennelor.mobile.ui.update.UpdateBannerViewModel

class UpdateBannerAction(
    private val updateBannerViewModel: UpdateBannerViewModel,
    private val selectedTab: MutableState<Int>,
    private val pendingMenuRoute: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        updateBannerViewModel.dismiss()
        selectedTab.value = 1
        pendingMenuRoute.value = "update"
    }
}
