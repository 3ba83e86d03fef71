package ru.fennelor.mobile.data.model

import ru.fennelor.mobile.BuildConfig

/**
 * studentId has no default and must be passed, even as null; appVersion is the build's version
 * name unless overridden.
 */
data class CheckinRequest(
    val login: String,
    val studentId: Int?,
    val fullName: String? = null,
    val groupName: String? = null,
    val fcmToken: String? = null,
    val appVersion: String = BuildConfig.VERSION_NAME
)
