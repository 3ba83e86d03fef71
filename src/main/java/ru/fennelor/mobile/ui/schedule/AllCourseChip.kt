/*
 * Provides the all-courses chip label as a composable function-type object, usable wherever a
 * content lambda is expected.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/**
 * Подпись чипа «все курсы» в [GuestGroupPickerSheet].
 */
internal class AllCourseChip : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(R.string.group_picker_courses_all))
    }
}
