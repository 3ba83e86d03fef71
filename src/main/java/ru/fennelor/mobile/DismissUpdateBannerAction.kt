/*
 * Wraps the update banner view model's dismiss call as a no-argument callback.
 */
package ru.fennelor.mobile

import ru.fennelor.mobile.ui.update.UpdateBannerViewModel

class DismissUpdateBannerAction(
    private val updateBannerViewModel: UpdateBannerViewModel,
) : () -> Unit {
    override fun invoke() {
        updateBannerViewModel.dismiss()
    }
}
