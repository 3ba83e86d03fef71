/*
 * Answer of MoodleApi.siteInfo: the user id behind the token.
 */
package ru.fennelor.mobile.data.model

data class MoodleSiteInfo(
    val userid: Int
)
