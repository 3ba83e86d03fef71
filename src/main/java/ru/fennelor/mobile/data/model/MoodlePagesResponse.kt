/*
 * Answer of MoodleApi.pagesByCourse; pages may be null when absent.
 */
package ru.fennelor.mobile.data.model

data class MoodlePagesResponse(
    val pages: List<MoodlePage>?
)
