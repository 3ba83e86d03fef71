/*
 * Builds the rows of a course's LazyColumn from the Loaded state and picks what a tap does for
 * each module. Quiz and page or url modules call the screen's callbacks, while assignment, forum
 * and other modules open an external URL through the UriHandler. Labels open nothing. No
 * completion request is sent here: both the row tap for eligible modules and the completion
 * control write the module into the shared pendingToggle state, which the caller observes.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CourseModuleDto

/**
 * Turns the Loaded course sections into list rows: one header per section that has modules,
 * then one row per module.
 */
private class CourseSectionsContent(
    private val state: CourseDetailUiState.Loaded,
    private val onOpenLecture: (Int) -> Unit,
    private val onOpenQuiz: (Int, String) -> Unit,
    private val uriHandler: UriHandler,
    private val tokenStore: TokenStore,
    private val pendingToggle: MutableState<CourseModuleDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        state.sections.forEach { section ->
            if (section.modules.isNotEmpty()) {
                lazyColumn.item {
                    CourseSectionHeader(section)
                }
                lazyColumn.items(
                    items = section.modules,
                ) { module ->
                    val onClick: (() -> Unit)? = if (isQuizModule(module)) {
                        { onOpenQuiz(module.id, module.name) }
                    } else if (isAssignModule(module)) {
                        // When no URL can be built, the handler is null and the row below falls
                        // back to a no-op click.
                        assignOpenUrl(module)?.let { link ->
                            { uriHandler.openUri(link) }
                        }
                    } else if (module.modname == "label") {
                        null
                    } else if (module.modname == "page" || module.modname == "url") {
                        { onOpenLecture(module.id) }
                    } else if (module.modname == "forum") {
                        pageOpenUrl(module)?.let { link ->
                            { uriHandler.openUri(link) }
                        }
                    } else {
                        // Module types not matched above fall back to a public page URL built from
                        // the stored base URL.
                        publicPageUrl(tokenStore.getBaseUrl(), module)?.let { link ->
                            { uriHandler.openUri(link) }
                        }
                    }
                    // For manually completable modules with nothing to open (labels), a row tap
                    // asks to toggle completion instead; every other module keeps onClick.
                    val rowClick = if (completionManualEligible(module.modname, module)) {
                        {
                            // Only records which module to toggle. Confirming and sending the
                            // change is left to whoever reads pendingToggle.
                            pendingToggle.value = module
                        }
                    } else {
                        onClick
                    }
                    MoodleModuleRow(
                        module = module,
                        onClick = rowClick ?: {},
                        onToggleCompletion = { pendingToggle.value = module },
                    )
                }
            }
        }
    }

}
