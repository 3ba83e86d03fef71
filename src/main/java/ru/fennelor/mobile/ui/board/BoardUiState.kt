/*
 * Holds everything the board screen shows: the messages, load and send flags, the draft text and
 * an optional error.
 */
package ru.fennelor.mobile.ui.board

import ru.fennelor.mobile.data.model.BoardMessage

data class BoardUiState(
    val messages: List<BoardMessage> = emptyList(),
    val loading: Boolean = false,
    val sending: Boolean = false,
    val draft: String = "",
    val error: String? = null
)
