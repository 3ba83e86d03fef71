/*
 * Loads one lecture page for the screen: load reads the stored Moodle token, fetches all pages of
 * the course, picks the one for the given module, and publishes Loading, Loaded or Error through
 * state.
 */
package ru.fennelor.mobile.ui.moodle

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.MoodleApiException
import ru.fennelor.mobile.data.network.friendlyMoodleErrorMessage
import ru.fennelor.mobile.data.network.MoodleNetworkModule

class LectureViewModel(application: Application) : AndroidViewModel(application) {
    private val api = MoodleNetworkModule.create(application)
    private val tokenStore = TokenStore(application)
    private val _state = MutableStateFlow<LectureUiState>(LectureUiState.Loading)
    val state: StateFlow<LectureUiState> = _state
    /**
     * Holds the running request so the next load call can cancel it.
     */
    private var loadJob: Job? = null

    fun load(courseId: Int, moduleId: Int) {
        // Reset before each request so a reload never keeps showing the previous lecture or error
        // while the new one is in flight; an earlier request still running is cancelled.
        _state.value = LectureUiState.Loading
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val token = tokenStore.getMoodleToken()
                    ?: throw MoodleApiException.local(
                        getApplication<Application>().getString(R.string.error_moodle_not_connected),
                    )
                val response = api.pagesByCourse(token, courseId)
                // The page is matched by its course module id, not by its own page id; a null
                // pages list and no match both lead to the not-found error.
                val page = response.pages?.firstOrNull { it.coursemodule == moduleId }
                if (page != null) {
                    // Missing content becomes an empty string, so Loaded always carries non-null
                    // text.
                    _state.value = LectureUiState.Loaded(page.name, page.content ?: "")
                } else {
                    throw MoodleApiException.local(
                        getApplication<Application>().getString(R.string.error_lecture_not_found),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled load ends quietly instead of being caught below and
                // shown as an error.
                throw e
            } catch (e: Exception) {
                // The missing-token and not-found cases also end up here, as MoodleApiException,
                // and are turned into a user-facing message in the same way as network failures.
                _state.value = LectureUiState.Error(friendlyMoodleErrorMessage(getApplication(), e))
            }
        }
    }
}
