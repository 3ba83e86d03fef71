package ru.fennelor.mobile.data.model

/**
 * studentId has no default and must be passed, even as null; appVersion is "1.0.0" unless
 * overridden.
 */
data class CheckinRequest(
    val login: String,
    val studentId: Int?,
    val fullName: String? = null,
    val groupName: String? = null,
    val fcmToken: String? = null,
    val appVersion: String = "1.0.0"
)
