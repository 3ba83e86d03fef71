/*
 * Opens a course module according to its modname. Pages and quizzes go to the in-app callbacks,
 * while resources and links open through the UriHandler. Any other modname does nothing.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.ui.platform.UriHandler
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CourseModuleDto

internal class OpenModuleAction(
    private val module: CourseModuleDto,
    private val onOpenLecture: (cmid: Int) -> Unit,
    private val onOpenQuiz: (cmid: Int, name: String) -> Unit,
    private val uriHandler: UriHandler,
    private val tokenStore: TokenStore,
) : () -> Unit {
    override fun invoke() {
        // Only the first content entry is used, so null contents, an empty list or a null fileUrl
        // make the click do nothing.
        when (module.modname) {
            "page" -> onOpenLecture(module.id)
            "quiz" -> onOpenQuiz(module.id, module.name.trim())
            "resource" -> module.contents?.firstOrNull()?.let { file ->
                file.fileUrl?.let { fileUrl ->
                    // The Moodle token is appended as a query parameter to the file URL
                    val sep = if (fileUrl.contains('?')) '&' else '?'
                    // A URL that already has a query, such as a/b.pdf?forcedownload=1, gets
                    // &token=, while a/b.pdf gets ?token=.
                    uriHandler.openUri(
                        "$fileUrl${sep}token=${tokenStore.getMoodleToken()}",
                    )
                }
            }

            "url" -> module.contents?.firstOrNull()?.fileUrl?.let { uriHandler.openUri(it) }
        }
    }
}
