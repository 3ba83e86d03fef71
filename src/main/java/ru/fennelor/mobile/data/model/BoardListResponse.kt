/*
 * Wraps a list of board messages as its only field.
 */
package ru.fennelor.mobile.data.model

data class BoardListResponse(
    val messages: List<BoardMessage>
)
