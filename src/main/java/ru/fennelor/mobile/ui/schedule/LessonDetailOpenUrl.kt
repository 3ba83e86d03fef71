package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.platform.UriHandler

internal class LessonDetailOpenUrl(
    private val columnScope: ColumnScope,
    private val uriHandler: UriHandler,
    private val url: String,
) : () -> Unit {

    override fun invoke() {
        // Any exception from openUri, such as no app for the URL, is ignored.
        runCatching { uriHandler.openUri(url) }
    }
}
