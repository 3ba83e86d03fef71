/*
 * Loads a course's sections from the Moodle API into a StateFlow that the screen observes, and
 * toggles manual completion of a module optimistically. load sets Loading, then fetches on
 * viewModelScope and sets either Loaded or a readable Error. toggleCompletion first rewrites the
 * matching module's completion in the current Loaded list and only then sends the update. If the
 * update fails it reloads from the server, and falls back to the snapshot taken before the edit.
 * Both paths get the Moodle token from TokenStore, and fetchSections throws a local error when
 * none is stored.
 */
package ru.fennelor.mobile.ui.moodle

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CompletionDataDto
import ru.fennelor.mobile.data.model.CourseSectionDto
import ru.fennelor.mobile.data.network.MoodleApiException
import ru.fennelor.mobile.data.network.MoodleNetworkModule
import ru.fennelor.mobile.data.network.friendlyMoodleErrorMessage

class CourseDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val api = MoodleNetworkModule.create(application)
    private val tokenStore = TokenStore(application)

    private val _state = MutableStateFlow<CourseDetailUiState>(CourseDetailUiState.Loading)
    val state: StateFlow<CourseDetailUiState> = _state

    fun load(courseId: Int) {
        // Reset to Loading before launching, so the previous result is not left on screen while
        // the new request runs.
        _state.value = CourseDetailUiState.Loading
        viewModelScope.launch {
            try {
                val sections = fetchSections(courseId)
                _state.value = CourseDetailUiState.Loaded(sections)
            } catch (t: Exception) {
                _state.value =
                    CourseDetailUiState.Error(friendlyMoodleErrorMessage(getApplication(), t))
            }
        }
    }

    fun toggleCompletion(courseId: Int, cmid: Int, newValue: Boolean) {
        // Snapshot kept for rollback. Only a Loaded state is edited, so in Loading or Error the
        // request is still sent but nothing changes locally.
        val prev = _state.value
        if (prev is CourseDetailUiState.Loaded) {
            _state.value = CourseDetailUiState.Loaded(
                prev.sections.map { section ->
                    section.copy(
                        modules = section.modules.map { m ->
                            if (m.id != cmid) {
                                m
                            } else {
                                // Completion is 1 for done and 0 for not done, the same value sent
                                // to updateManualCompletion below.
                                m.copy(completiondata = CompletionDataDto(if (newValue) 1 else 0))
                            }
                        },
                    )
                },
            )
        }
        viewModelScope.launch {
            try {
                // With no stored token the update is skipped silently and the optimistic change
                // stays.
                val token = tokenStore.getMoodleToken() ?: return@launch
                api.updateManualCompletion(token, cmid, if (newValue) 1 else 0)
            } catch (_: Exception) {
                // Reload from the server to undo the optimistic change; if the reload fails too, the
                // state from before the change is put back.
                try {
                    val sections = fetchSections(courseId)
                    _state.value = CourseDetailUiState.Loaded(sections)
                } catch (_: Exception) {
                    _state.value = prev
                }
            }
        }
    }

    private suspend fun fetchSections(courseId: Int): List<CourseSectionDto> {
        val moodleToken = tokenStore.getMoodleToken()
            ?: throw MoodleApiException.local(
                getApplication<Application>().getString(R.string.error_moodle_not_connected),
            )
        return api.courseContents(moodleToken, courseId)
    }

}
