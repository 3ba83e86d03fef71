/*
 * Builds one module row of a lazy list from the module at index. A click goes to OpenModuleAction,
 * and the completion toggle goes to ToggleModuleAction, which only marks the module as pending in
 * the shared state.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CourseModuleDto

@Composable
internal fun LazyItemScope.ModuleListItem(
    index: Int,
    items: List<CourseModuleDto>,
    onOpenLecture: (cmid: Int) -> Unit,
    onOpenQuiz: (cmid: Int, name: String) -> Unit,
    uriHandler: UriHandler,
    tokenStore: TokenStore,
    pendingToggle: MutableState<CourseModuleDto?>,
) {
    // index must fall within items, or the lookup throws.
    val module = items[index]
    MoodleModuleRow(
        module = module,
        onClick = OpenModuleAction(module, onOpenLecture, onOpenQuiz, uriHandler, tokenStore),
        onToggleCompletion = ToggleModuleAction(module, pendingToggle),
    )
}
