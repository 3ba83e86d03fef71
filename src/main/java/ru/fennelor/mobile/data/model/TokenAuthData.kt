package ru.fennelor.mobile.data.model

/**
 * id is the EIOS user id the other calls take.
 */
data class TokenAuthData(
    val id: Int,
    val accessToken: String,
    val refreshToken: String
)
