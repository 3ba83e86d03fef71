/*
 * Request body carrying a login, a token and the text to post.
 */
package ru.fennelor.mobile.data.model

data class BoardPostRequest(
    val login: String,
    val token: String,
    val text: String
)
