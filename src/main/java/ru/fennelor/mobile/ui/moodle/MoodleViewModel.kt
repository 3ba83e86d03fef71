/*
 * Shows the user's Moodle courses, most recently accessed first. load runs once when the view
 * model is created and can be called again. It reads the token and user id synchronously, then
 * fetches the courses in viewModelScope and publishes the result through state.
 */
package ru.fennelor.mobile.ui.moodle

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.friendlyMoodleErrorMessage
import ru.fennelor.mobile.data.network.MoodleNetworkModule

class MoodleViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MoodleNetworkModule.create(application)
    private val tokenStore = TokenStore(application)
    private val _state = MutableStateFlow<MoodleUiState>(MoodleUiState.Loading)
    val state: StateFlow<MoodleUiState> = _state

    init {
        load()
    }

    fun load() {
        val token = tokenStore.getMoodleToken()
        val userId = tokenStore.getMoodleUserId()
        // Unless both values are stored, no request is made and the state goes straight to
        // NotLinked without passing through Loading.
        if (token == null || userId == null) {
            _state.value = MoodleUiState.NotLinked
            return
        }
        _state.value = MoodleUiState.Loading
        viewModelScope.launch {
            try {
                val courses = api.userCourses(token, userId)
                    .sortedByDescending { it.lastaccess ?: 0L }
                _state.value = MoodleUiState.Loaded(courses)
            } catch (e: Exception) {
                _state.value = MoodleUiState.Error(friendlyMoodleErrorMessage(getApplication(), e))
            }
        }
    }
}
