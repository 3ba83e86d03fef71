/*
 * Drives a message board screen: it exposes one BoardUiState flow, edits the draft, loads the
 * message list and posts the draft through AdminApi. Each network call first gets credentials,
 * which reuse a board token saved in TokenStore or get one through a checkin request and save it.
 * Failures become localized error text, and a 401 response also drops the saved token so the next
 * call checks in again. After a successful post the list reloads silently, so a failed reload
 * shows no error of its own.
 */
package ru.fennelor.mobile.ui.board

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.BoardErrorBody
import ru.fennelor.mobile.data.model.BoardPostRequest
import ru.fennelor.mobile.data.model.CheckinRequest
import ru.fennelor.mobile.data.network.AdminApi
import ru.fennelor.mobile.data.network.UpdateNetworkModule

class BoardViewModel(application: Application) : AndroidViewModel(application) {

    private val tokenStore = TokenStore(application)
    private val adminApi: AdminApi = UpdateNetworkModule.createAdmin()
    private val gson = Gson()

    private val _state = MutableStateFlow(BoardUiState())
    val state: StateFlow<BoardUiState> = _state

    /**
     * Holds the running list load so that refresh can skip starting a second one while it is
     * active.
     */
    private var loadJob: Job? = null

    fun onDraftChange(text: String) {
        // Draft is capped at 500 characters.
        _state.update { it.copy(draft = text.take(BOARD_MAX_LEN)) }
    }

    fun refresh(silent: Boolean = false) {
        // A call made while a load is active is dropped, not queued. For example, the silent
        // refresh after send is skipped if a user refresh is still running.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            // Silent loads leave the spinner and the current error untouched.
            if (!silent) _state.update { it.copy(loading = true, error = null) }
            try {
                val (login, token) = credentials()
                val resp = adminApi.boardList(login, token)
                _state.update {
                    it.copy(messages = resp.messages, loading = false, error = null)
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        error = if (silent) it.error else errorText(e),
                    )
                }
            }
        }
    }

    fun send() {
        // Trimmed text is what gets posted, so a draft of only spaces is ignored. The sending flag
        // guards against a second post while one is in flight.
        val text = _state.value.draft.trim()
        if (text.isEmpty() || _state.value.sending) return
        viewModelScope.launch {
            _state.update { it.copy(sending = true, error = null) }
            try {
                val (login, token) = credentials()
                adminApi.boardPost(BoardPostRequest(login, token, text))
                // The draft is cleared only after the server accepts the post. On failure it
                // stays, so the user can retry.
                _state.update { it.copy(sending = false, draft = "") }
                refresh(silent = true)
            } catch (e: Exception) {
                _state.update { it.copy(sending = false, error = errorText(e)) }
            }
        }
    }

    /**
     * Returns the login and the board token. Throws BoardAuthException when no login is stored or
     * when checkin returns no token.
     */
    private suspend fun credentials(): Pair<String, String> {
        val login = tokenStore.getLogin() ?: throw BoardAuthException()
        val saved = tokenStore.getBoardToken()
        if (saved != null) return login to saved
        val checkin = adminApi.checkin(
            CheckinRequest(
                login,
                tokenStore.getUserId(),
            ),
        )
        val token = checkin.boardToken ?: throw BoardAuthException()
        // The token is saved so later calls skip checkin until a 401 clears it.
        tokenStore.saveBoardToken(token)
        return login to token
    }

    private fun errorText(e: Exception): String {
        val app = getApplication<Application>()
        return when (e) {
            is BoardAuthException -> app.getString(R.string.board_error_auth)
            is HttpException -> {
                // Clearing the token on a 401 makes the next credentials call check in again for a
                // fresh one.
                if (e.code() == 401) tokenStore.clearBoardToken()
                val body = parseError(e)
                when (e.code()) {
                    401 -> app.getString(R.string.board_error_auth)
                    403 -> {
                        // A 403 body whose error is "muted" shows the until value. Any other 403,
                        // including one whose body could not be parsed, shows the ban text, with
                        // ": reason" appended only when a reason exists.
                        if (body?.error == "muted") {
                            app.getString(R.string.board_error_muted, formatLocal(body.until))
                        } else {
                            app.getString(
                                R.string.board_error_banned,
                                body?.reason?.let { ": $it" } ?: "",
                            )
                        }
                    }
                    400 -> app.getString(R.string.board_error_length)
                    else -> app.getString(R.string.board_error_network)
                }
            }
            else -> app.getString(R.string.board_error_network)
        }
    }

    /**
     * Returns null when the body is absent or cannot be parsed, so errorText falls back to its
     * texts that need no body fields.
     */
    private fun parseError(e: HttpException): BoardErrorBody? =
        try {
            val raw = e.response()?.errorBody()?.string()
            gson.fromJson(raw, BoardErrorBody::class.java)
        } catch (_: Throwable) {
            null
        }
}
