/*
 * Polls the admin checkin endpoint for as long as the view model lives and publishes a ban reason
 * through banned. The init loop calls checkOnce immediately and then every five minutes until
 * viewModelScope is cancelled.
 */
package ru.fennelor.mobile.ui.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CheckinRequest
import ru.fennelor.mobile.data.network.UpdateNetworkModule

/**
 * 5 * 60 * 1000 = 300000 ms, which is five minutes between checks.
 */
private const val RECHECK_INTERVAL_MS = 5L * 60L * 1000L

/**
 * Периодически дёргает чекин-эндпоинт и при бане
 * подбрасывает причину в [banned].
 */
class BanCheckViewModel(application: Application) : AndroidViewModel(application) {

    private val tokenStore = TokenStore(application)
    private val adminApi = UpdateNetworkModule.createAdmin()

    private val _banned = MutableStateFlow<String?>(null)
    val banned: StateFlow<String?> = _banned

    init {
        viewModelScope.launch {
            while (true) {
                checkOnce()
                delay(RECHECK_INTERVAL_MS)
            }
        }
    }

    private suspend fun checkOnce() {
        // Without a stored login the check is skipped until the next interval.
        val login = tokenStore.getLogin() ?: return
        try {
            val resp = adminApi.checkin(
                CheckinRequest(
                    login,
                    tokenStore.getUserId(),
                )
            )
            // A reply that is not banned leaves banned as it is.
            if (resp.banned) {
                // A null reason falls back to the ban dialog title string.
                val reason = resp.banReason
                    ?: getApplication<Application>().getString(R.string.dialog_banned_title)
                _banned.value = reason
            }
        } catch (_: Exception) {
            // ignore background errors
        }
    }
}
