package ru.fennelor.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Запросы, выставляемые при запуске приложения: флаг открытия экрана обновления
object LaunchRequests {
    /**
     * Process-wide Compose state starting false; composables reading it recompose on change.
     */
    val openUpdate: MutableState<Boolean> = mutableStateOf(false)

}
