/*
 * Loads the current student's debts and publishes the result through a state flow that starts at
 * Loading. The first fetch runs on construction. load reads the stored user id and derives the
 * semester and academic year from today's date, then calls the debts endpoint and ends in Loaded
 * or Error.
 */
package ru.fennelor.mobile.ui.debts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage

class DebtsViewModel(application: Application) : AndroidViewModel(application) {

    private val api = NetworkModule.create(application)
    private val tokenStore = TokenStore(application)

    private val _state = MutableStateFlow<DebtsUiState>(DebtsUiState.Loading)
    val state: StateFlow<DebtsUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * Any failure is caught and turned into an Error with a readable message, including a missing
     * user id or an envelope without data.
     */
    fun load() {
        _state.value = DebtsUiState.Loading
        viewModelScope.launch {
            try {
                val app = getApplication<Application>()
                val userId = tokenStore.getUserId()
                    ?: error(app.getString(R.string.error_user_not_found))
                val month = LocalDate.now().monthValue
                // Февраль–июль — второй семестр, остальные месяцы — первый.
                val semester = if (month in 2..7) 2 else 1
                // August gives semester 1, but the year only switches in September, so August
                // pairs with the previous academic year.
                val year = currentAcademicYear()
                // The stored id is sent as its absolute value.
                val envelope = api.studentsDebts(
                    year = year,
                    semester = semester,
                    studentId = abs(userId),
                )
                val data = envelope.data
                    ?: error(app.getString(R.string.error_empty_response))
                _state.value = DebtsUiState.Loaded(data)
            } catch (e: Exception) {
                _state.value = DebtsUiState.Error(friendlyErrorMessage(getApplication<Application>(), e))
            }
        }
    }
}

/**
 * Academic years start in September. In year Y, months 9 to 12 give "Y-(Y+1)" and months 1 to 8
 * give "(Y-1)-Y".
 */
internal fun currentAcademicYear(): String {
    val today = LocalDate.now()
    return if (today.monthValue >= 9) "${today.year}-${today.year + 1}"
    else "${today.year - 1}-${today.year}"
}
