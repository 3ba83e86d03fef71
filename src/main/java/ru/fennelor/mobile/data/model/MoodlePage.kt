package ru.fennelor.mobile.data.model

/**
 * coursemodule is the module id the course contents list; content is HTML.
 */
data class MoodlePage(
    val coursemodule: Int,
    val name: String,
    val content: String?
)
