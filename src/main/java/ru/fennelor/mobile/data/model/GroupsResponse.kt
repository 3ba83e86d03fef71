/*
 * Top-level reply that wraps a list of InstituteGroups, each holding its own group names.
 */
package ru.fennelor.mobile.data.model

data class GroupsResponse(
    val institutes: List<InstituteGroups>
)
