/*
 * Draws one group row of the lazy list by index. It takes the group name, derives an optional
 * course caption with courseOf, and marks the row current when the name equals currentGroup.
 * Tapping the row runs a ChooseGroupAction built from that group and the shared scope, sheet state
 * and callback.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import ru.fennelor.mobile.R

/**
 * Контент строк групп в [GuestGroupPickerSheet]: [GroupRow] с подписью курса и обработчиком выбора
 * [ChooseGroupAction].
 */
internal class GroupItemContent(
    private val items: List<String>,
    private val currentGroup: String?,
    private val coroutineScope: CoroutineScope,
    private val sheetState: SheetState,
    private val onGroupSelected: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // Подпись курса; `null`, если курс по обозначению группы не определён.
        val course = courseOf(group)
        // When currentGroup is null, no row is current. A new ChooseGroupAction is created on
        // every composition of the row, while CourseItemContent remembers its handler.
        GroupRow(
            name = group,
            caption = course?.let { stringResource(R.string.group_picker_course, it) },
            isCurrent = group == currentGroup,
            onClick = ChooseGroupAction(group, coroutineScope, sheetState, onGroupSelected),
        )
    }
}
