package ru.fennelor.mobile.data.model

/**
 * token is null when the credentials were not accepted.
 */
data class MoodleToken(
    val token: String?,
    val privatetoken: String?
)
