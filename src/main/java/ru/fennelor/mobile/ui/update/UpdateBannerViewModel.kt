/*
 * When the view model is created, it asks the update API for the latest release once and shows the
 * banner only if that version is newer than the installed one. A visible flag drives the banner
 * for five seconds, or until it is dismissed.
 */
package ru.fennelor.mobile.ui.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.data.network.UpdateNetworkModule

class UpdateBannerViewModel(application: Application) : AndroidViewModel(application) {

    private val api = UpdateNetworkModule.create()

    private val _visible = MutableStateFlow(false)
    val visible: StateFlow<Boolean> = _visible

    init {
        viewModelScope.launch {
            try {
                val info = api.latest()
                if (isNewer(info.version, installedVersion(getApplication()))) {
                    _visible.value = true
                    // After five seconds the banner hides itself even if the user never dismissed
                    // it; the wait ends early when viewModelScope is cancelled.
                    delay(5_000)
                    _visible.value = false
                }
            } catch (e: Exception) {
                // A failed update check leaves the banner hidden
            }
        }
    }

    /**
     * Hides the banner early. The pending timer later sets false again, which leaves it hidden.
     */
    fun dismiss() {
        _visible.value = false
    }
}
