package ru.fennelor.mobile.data.model

/**
 * banReason is nullable, so a ban can arrive without a reason.
 */
data class CheckinResponse(
    val banned: Boolean,
    val banReason: String?,
    /** Токен доски объявлений, выданный сервером; может отсутствовать. */
    val boardToken: String? = null
)
