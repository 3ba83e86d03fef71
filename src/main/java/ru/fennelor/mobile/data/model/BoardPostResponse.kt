/*
 * Holds the single integer id returned for a post.
 */
package ru.fennelor.mobile.data.model

data class BoardPostResponse(
    val id: Int
)
