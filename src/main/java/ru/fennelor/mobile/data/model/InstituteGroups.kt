/*
 * Groups one institute's group names under its key and label; name is optional and defaults to
 * null.
 */
package ru.fennelor.mobile.data.model

data class InstituteGroups(
    val key: String,
    val label: String,
    val groups: List<String>,
    val name: String? = null
)
