package ru.fennelor.mobile.data.model

/**
 * state 1 means done; 0 not done.
 */
data class CompletionDataDto(
    val state: Int
)
