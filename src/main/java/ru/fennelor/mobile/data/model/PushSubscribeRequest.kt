package ru.fennelor.mobile.data.model

// ─── Push Subscribe Request ───────────────────────────────────────────────
data class PushSubscribeRequest(
    val fcmToken: String,
    val group: String?,
    val scheduleChanges: Boolean,
    val login: String? = null
)
