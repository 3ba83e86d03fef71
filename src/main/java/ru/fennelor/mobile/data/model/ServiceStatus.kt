/*
 * Gson maps one service status entry, binding last_ok to lastOk; lastOk and note are nullable.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

data class ServiceStatus(
    @SerializedName("key") val key: String,
    @SerializedName("label") val label: String,
    @SerializedName("color") val color: String,
    @SerializedName("last_ok") val lastOk: String?,
    @SerializedName("note") val note: String?,
)
