package ru.fennelor.mobile.push

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/** This device's push token, or null when the push service cannot give one. */
suspend fun currentFcmToken(): String? =
    try {
        FirebaseMessaging.getInstance().token.await()
    } catch (e: Exception) {
        null
    }
