/*
 * Loads the current student's grades and exposes them as a state flow that starts at Loading. The
 * first fetch runs on construction, and load can be called again to retry. Each call resets to
 * Loading, requests zachBook for the stored user id and ends in Loaded or Error.
 */
package ru.fennelor.mobile.ui.grades

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage

class GradesViewModel(application: Application) : AndroidViewModel(application) {

    private val api = NetworkModule.create(application)
    private val tokenStore = TokenStore(application)

    private val _state = MutableStateFlow<GradesUiState>(GradesUiState.Loading)
    val state: StateFlow<GradesUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * Loading is set synchronously before the coroutine starts, so observers see it at once. A
     * missing user id or null data raises an error, which the catch turns into a readable Error
     * message.
     */
    fun load() {
        _state.value = GradesUiState.Loading
        viewModelScope.launch {
            try {
                val app = getApplication<Application>()
                val userId = tokenStore.getUserId()
                    ?: error(app.getString(R.string.error_user_not_found))

                // The id is sent as its absolute value, the same as in the debts request.
                val envelope = api.zachBook(
                    studentId = abs(userId),
                )

                val data = envelope.data
                    ?: error(app.getString(R.string.error_empty_grades_response))

                _state.value = GradesUiState.Loaded(data)
            } catch (e: Exception) {
                _state.value = GradesUiState.Error(friendlyErrorMessage(getApplication<Application>(), e))
            }
        }
    }
}
