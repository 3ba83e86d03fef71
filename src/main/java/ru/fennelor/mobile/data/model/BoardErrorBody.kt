/*
 * Holds error, until and reason values, each nullable so absent fields stay null.
 */
package ru.fennelor.mobile.data.model

data class BoardErrorBody(
    val error: String?,
    val until: String?,
    val reason: String?
)
