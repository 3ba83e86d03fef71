package ru.fennelor.mobile.data.model

/**
 * __type keeps the server's JSON key; the app marks a guest's chosen group with "guest".
 */
data class CurrentGroup(
    val __type: String,
    val id: Int,
    val name: String
)
