package ru.fennelor.mobile.data.model

/**
 * url is the full address of the file to download; uploadedAt and notes may be absent.
 */
data class UpdateInfo(
    val version: String,
    val fileName: String,
    val url: String,
    val uploadedAt: String?,
    val notes: String?
)
