/*
 * One board message; mine defaults to false when constructed in Kotlin without it.
 */
package ru.fennelor.mobile.data.model

data class BoardMessage(
    val id: Int,
    val author: String,
    val text: String,
    val createdAt: String,
    val mine: Boolean = false
)
