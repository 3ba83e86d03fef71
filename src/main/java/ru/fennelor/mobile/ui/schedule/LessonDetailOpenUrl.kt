package ru.fennelor.mobile.ui.schedule

import androidx.compose.ui.platform.UriHandler

/**
 * Opens the stored URL through the UriHandler when invoked, swallowing any exception it throws.
 */
internal class LessonDetailOpenUrl(
    private val uriHandler: UriHandler,
    private val url: String,
) : () -> Unit {

    override fun invoke() {
        runCatching { uriHandler.openUri(url) }
    }
}
