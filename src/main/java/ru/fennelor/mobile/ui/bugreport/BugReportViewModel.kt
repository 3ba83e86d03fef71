/*
 * Sends a user's bug report to the admin API and exposes its progress as a BugReportUiState flow.
 * send trims the text, switches to Sending, then in viewModelScope reads the stored login and
 * posts it with the text and the app version name. Success yields Sent, and any exception yields
 * Error with a friendly message. resetError moves only an Error state back to Idle.
 */
package ru.fennelor.mobile.ui.bugreport

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.BuildConfig
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.BugReportRequest
import ru.fennelor.mobile.data.network.AdminApi
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.data.network.UpdateNetworkModule

class BugReportViewModel(application: Application) : AndroidViewModel(application) {

    private val api: AdminApi = UpdateNetworkModule.createAdmin()
    private val tokenStore = TokenStore(application)

    private val _state = MutableStateFlow<BugReportUiState>(BugReportUiState.Idle)
    val state: StateFlow<BugReportUiState> = _state

    fun send(message: String) {
        val text = message.trim()
        // Blank or whitespace-only input is dropped without any state change.
        if (text.isEmpty()) return
        _state.value = BugReportUiState.Sending
        viewModelScope.launch {
            try {
                // A missing login is thrown as an exception so that it reaches the same Error path
                // as network failures.
                val studentId = tokenStore.getLogin()
                    ?: throw IllegalStateException(
                        getApplication<Application>().getString(R.string.error_user_not_found)
                    )
                api.sendBugReport(
                    BugReportRequest(
                        studentId,
                        text,
                        BuildConfig.VERSION_NAME,
                    )
                )
                _state.value = BugReportUiState.Sent
            } catch (e: Exception) {
                _state.value = BugReportUiState.Error(
                    friendlyErrorMessage(getApplication(), e)
                )
            }
        }
    }

    fun resetError() {
        // This guard keeps a Sending or Sent state from being overwritten when an error is
        // dismissed.
        if (_state.value is BugReportUiState.Error) {
            _state.value = BugReportUiState.Idle
        }
    }
}
