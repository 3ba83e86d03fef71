/*
 * Reply to a push subscription request; unlike ok and subscribed, supported may be null.
 */
package ru.fennelor.mobile.data.model

data class PushSubscribeResponse(
    val ok: Boolean,
    val subscribed: Boolean,
    val supported: Boolean?
)
