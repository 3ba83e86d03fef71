/*
 * Process-wide flag that Compose can observe; it starts as false.
 */
package ru.fennelor.mobile.data.auth

import androidx.compose.runtime.mutableStateOf

object AuthState {
    var isLoggedIn = mutableStateOf(false)
}
