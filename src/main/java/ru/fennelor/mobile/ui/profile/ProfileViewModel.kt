/*
 * Backs the profile screen with two independent state flows: one for the student profile, loaded
 * at construction and on every load() call, and one for the student card, which stays idle until
 * loadCard() is called. A profile load reads the stored user id, fetches the profile and publishes
 * it, then sends a check-in with login, group and push token. A failure of that check-in leaves
 * the published profile untouched. Any failure before publishing becomes an Error state with a
 * user-facing message. Logout clears stored credentials and the schedule cache, then refreshes the
 * schedule widgets.
 */
package ru.fennelor.mobile.ui.profile

import android.app.Application
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CheckinRequest
import ru.fennelor.mobile.data.network.AdminApi
import ru.fennelor.mobile.data.network.EiosApi
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.push.currentFcmToken
import ru.fennelor.mobile.widget.ScheduleWidget

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val api: EiosApi = NetworkModule.create(application)
    private val adminApi: AdminApi = UpdateNetworkModule.createAdmin()
    private val tokenStore = TokenStore(application)

    /**
     * Starts as Loading so the screen shows progress before the coroutine launched from init has
     * finished.
     */
    private val _state = MutableStateFlow<ProfileUiState>(ProfileUiState.Loading)
    val state: StateFlow<ProfileUiState> = _state

    private val _cardState = MutableStateFlow<StudentCardUiState>(StudentCardUiState.Idle)
    val cardState: StateFlow<StudentCardUiState> = _cardState

    init { load() }

    fun load() {
        // Resetting to Loading lets a retry after an Error show progress again; each call launches
        // its own coroutine, so overlapping calls end with whichever finishes last.
        _state.value = ProfileUiState.Loading
        viewModelScope.launch {
            try {
                val userId = tokenStore.getUserId()
                    ?: throw IllegalStateException(getApplication<Application>().getString(R.string.error_user_not_found))
                val profile = api.studentProfile(userId).data
                    ?: throw IllegalStateException(getApplication<Application>().getString(R.string.error_empty_profile_response))
                _state.value = ProfileUiState.Loaded(profile)

                // Check-in в admin-api с текущим FCM-токеном; его ошибки не влияют на профиль.
                val login = tokenStore.getLogin() ?: return@launch
                try {
                    adminApi.checkin(
                        CheckinRequest(
                            login = login,
                            studentId = userId,
                            fullName = profile.fullName,
                            groupName = profile.group?.item1,
                            fcmToken = currentFcmToken(),
                        ),
                    )
                } catch (e: Exception) {
                    // Ошибка check-in игнорируется.
                }
            } catch (e: Exception) {
                // One path for a missing user id, an empty profile response and network exceptions
                // alike.
                _state.value = ProfileUiState.Error(friendlyErrorMessage(getApplication(), e))
            }
        }
    }

    fun loadCard() {
        _cardState.value = StudentCardUiState.Loading
        viewModelScope.launch {
            try {
                // A null at either data or studentCard ends in the same empty-card error.
                val card = api.studentCard().data?.studentCard
                    ?: throw IllegalStateException(getApplication<Application>().getString(R.string.error_empty_card_response))
                _cardState.value = StudentCardUiState.Loaded(card)
            } catch (e: Exception) {
                _cardState.value = StudentCardUiState.Error(friendlyErrorMessage(getApplication(), e))
            }
        }
    }

    /**
     * Back to Idle, so the card flow holds no stale Loaded or Error value until loadCard() runs
     * again.
     */
    fun dismissCard() {
        _cardState.value = StudentCardUiState.Idle
    }

    fun logout() {
        tokenStore.clear()
        // Both clears return before the widget update is launched.
        ScheduleCache.clear(getApplication())
        // Обновляем виджеты расписания после очистки кэша.
        viewModelScope.launch { ScheduleWidget().updateAll(getApplication()) }
    }
}
