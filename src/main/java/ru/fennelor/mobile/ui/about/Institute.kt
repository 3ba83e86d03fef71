/*
 * Plain value type for an institute's name and abbreviation.
 */
package ru.fennelor.mobile.ui.about

/**
 * source may be omitted; it defaults to null.
 */
data class Institute(
    val name: String,
    val abbr: String,
    val source: String? = null
)
