/*
 * Fetches server status into a StateFlow of StatusUiState, first on creation and again on each
 * load call.
 */
package ru.fennelor.mobile.ui.status

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage

class StatusViewModel(application: Application) : AndroidViewModel(application) {

    private val api = UpdateNetworkModule.createStatus()
    private val _state = MutableStateFlow<StatusUiState>(StatusUiState.Loading)
    val state: StateFlow<StatusUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The state read before the request decides both whether Loading is shown and what the
            // code falls back to if the request fails.
            val current = _state.value
            if (current !is StatusUiState.Loaded) {
                _state.value = StatusUiState.Loading
            }
            try {
                val status = api.status()
                _state.value = StatusUiState.Loaded(status)
            } catch (e: Exception) {
                // Once data has loaded, a failed refresh keeps the old Loaded value and shows no
                // error: Loaded, then a network failure, stays Loaded.
                _state.value = if (current is StatusUiState.Loaded) {
                    current
                } else {
                    StatusUiState.Error(friendlyErrorMessage(getApplication(), e))
                }
            }
        }
    }
}
