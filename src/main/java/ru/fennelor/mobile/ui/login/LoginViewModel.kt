/*
 * Signs a student in through the main API, then sends an admin check-in that can veto the login,
 * stores the returned credentials, and tries to fetch a Moodle token. Progress is published
 * through one state flow that starts Idle, becomes Loading on each call, and ends as Success or
 * Error. Error comes from a rejected main login, a ban flag from the check-in, or an exception
 * outside the inner try blocks. Check-in and Moodle failures are swallowed. Tokens are saved only
 * after the ban check passes.
 */
package ru.fennelor.mobile.ui.login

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
import ru.fennelor.mobile.data.model.TokenAuthRequest
import ru.fennelor.mobile.data.network.MoodleNetworkModule
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.push.currentFcmToken
import ru.fennelor.mobile.widget.ScheduleWidget

class LoginViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val tokenStore = TokenStore(application)
    private val api = NetworkModule.create(application)
    private val moodleApi = MoodleNetworkModule.create(application)
    private val adminApi = UpdateNetworkModule.createAdmin()
    private val _state = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val state: StateFlow<LoginUiState> = _state

    fun login(username: String, password: String) {
        // Set before launching so observers see Loading at once; calling again launches another
        // coroutine without cancelling the first.
        _state.value = LoginUiState.Loading
        viewModelScope.launch {
            try {
                val request = TokenAuthRequest(
                    login = username,
                    password = password,
                    fingerprint = tokenStore.getOrCreateFingerprint(),
                )
                val response = api.login(request).data
                val tokenData = response?.data
                // Success needs state exactly 1 and a non-null data payload; a missing response
                // also lands here.
                if (response?.state != 1 || tokenData == null) {
                    val app = getApplication<Application>()
                    // Message fallback order: the server msg if not blank, else the code text
                    // filled with the returned state, such as 0, else a generic
                    // unexpected-response text when there was no response at all.
                    _state.value = LoginUiState.Error(
                        response?.msg?.takeIf { it.isNotBlank() }
                            ?: response?.let {
                                app.getString(R.string.error_login_failed_code, it.state)
                            }
                            ?: app.getString(R.string.error_eios_unexpected_response_short),
                    )
                    return@launch
                }
                try {
                    val checkin = adminApi.checkin(CheckinRequest(
                        login = username,
                        studentId = tokenData.id,
                        fcmToken = currentFcmToken(),
                    ))
                    // The board token is saved before the ban check, so it is stored even for a
                    // banned account.
                    checkin.boardToken?.let(tokenStore::saveBoardToken)
                    // при блокировке показываем причину и прерываем вход
                    if (checkin.banned) {
                        // The reason suffix is added only when a reason is present; otherwise only
                        // the blocked text is shown.
                        _state.value = LoginUiState.Error(
                            getApplication<Application>()
                                .getString(R.string.error_access_blocked) +
                                checkin.banReason?.let { ": $it" }.orEmpty(),
                        )
                        return@launch
                    }
                } catch (e: Exception) {
                    // админка недоступна — не блокируем вход и Moodle-логин
                }
                // при смене аккаунта очищаем кэш расписания
                if (tokenStore.getLogin() != null && tokenStore.getLogin() != username) {
                    ScheduleCache.clear(getApplication())
                }
                tokenStore.saveTokens(tokenData.accessToken, tokenData.refreshToken)
                tokenStore.saveUserId(tokenData.id)
                tokenStore.saveLogin(username)
                // делегированный токен Moodle — не критично для входа, при ошибке молча пропускаем
                try {
                    // Moodle auth is stored only when a token comes back, with the user id taken
                    // from site info.
                    val moodleToken = moodleApi.getToken(username, password)
                    moodleToken.token?.let { token ->
                        val site = moodleApi.siteInfo(token)
                        tokenStore.saveMoodleAuth(token, site.userid, moodleToken.privatetoken)
                    }
                } catch (e: Exception) {
                    // интеграция с Moodle не критична для входа в приложение
                }
                // Success is set before the widget refresh, so an exception from updateAll would
                // replace it with Error through the outer catch.
                _state.value = LoginUiState.Success
                // обновляем размещённые виджеты расписания
                ScheduleWidget().updateAll(getApplication())
            } catch (e: Exception) {
                // Failures from the main login call or from saving tokens are turned into a
                // user-facing message here.
                _state.value = LoginUiState.Error(friendlyErrorMessage(getApplication(), e))
            }
        }
    }
}
