/*
 * Stand-in for the push service's client library, which can't be reached here. It keeps the
 * real client's shape for the one call the app makes, FirebaseMessaging.getInstance().token (a
 * Task<String>), and hands out a random device token, the same for the life of the process.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val deviceToken = UUID.randomUUID().toString().replace("-", "")

    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        fun getInstance(): FirebaseMessaging = shared
    }
}
