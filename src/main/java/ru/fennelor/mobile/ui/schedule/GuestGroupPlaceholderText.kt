/*
 * Shows a string resource: the search-all text when no institute is given, and the search
 * placeholder text otherwise.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.InstituteGroups

/**
 * The institute is fixed when this is constructed, so a different selection needs a new instance.
 */
private class GuestGroupPlaceholderText(
    private val current: InstituteGroups?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(if (current == null) R.string.group_picker_search_all else R.string.group_picker_search_placeholder))
    }
}
