/*
 * Opens the stored link through the UriHandler when invoked, ignoring any exception it throws.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.ui.platform.UriHandler

internal class LessonDetailOpenLink(
    private val uriHandler: UriHandler,
    private val link: String,
) : () -> Unit {

    override fun invoke() {
        runCatching { uriHandler.openUri(link) }
    }
}
