package ru.fennelor.mobile.data.model

/**
 * The EIOS envelope: state 1 means success; msg carries the server's text, data the payload.
 */
data class ApiResponse<T>(
    val state: Int,
    val msg: String?,
    val data: T?
)
