package ru.fennelor.mobile.ui.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.AdminApi
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage

/**
 * Экран уведомлений. Загружает уведомления текущего пользователя и ведёт
 * простую машину состояний Loading → Loaded / Error.
 *
 * После успешной загрузки максимальный id из выгрузки сохраняется в
 * [TokenStore] как последний просмотренный, если он больше сохранённого.
 */
class NotificationsViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val api: AdminApi = UpdateNetworkModule.createAdmin()
    private val tokenStore = TokenStore(application)

    private val _state = MutableStateFlow<NotificationsUiState>(NotificationsUiState.Loading)
    val state: StateFlow<NotificationsUiState> = _state

    init {
        load()
    }

    fun load() {
        // Loading is set before the coroutine starts, so calling load() again for a retry shows
        // the spinner straight away.
        _state.value = NotificationsUiState.Loading
        viewModelScope.launch {
            try {
                // Without a stored login no request is made; the exception is caught below and
                // shown as Error.
                val login = tokenStore.getLogin()
                    ?: throw IllegalStateException(
                        getApplication<Application>().getString(R.string.error_user_not_found),
                    )
                val items = api.notifications(login, 0)
                _state.value = NotificationsUiState.Loaded(items)
                // Берём максимальный id из свежей выгрузки и сохраняем его
                // как последний просмотренный, если он новее сохранённого.
                val maxId = items.maxOfOrNull { it.id }
                // An empty list gives null, so the stored id is left untouched.
                if (maxId != null && maxId > tokenStore.getLastSeenNotificationId()) {
                    tokenStore.saveLastSeenNotificationId(maxId)
                }
            } catch (e: Exception) {
                _state.value = NotificationsUiState.Error(
                    friendlyErrorMessage(getApplication<Application>(), e),
                )
            }
        }
    }
}
