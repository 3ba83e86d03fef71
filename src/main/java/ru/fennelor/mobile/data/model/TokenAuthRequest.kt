package ru.fennelor.mobile.data.model

/**
 * fingerprint identifies the device across logins.
 */
data class TokenAuthRequest(
    val login: String,
    val password: String,
    val fingerprint: String
)
