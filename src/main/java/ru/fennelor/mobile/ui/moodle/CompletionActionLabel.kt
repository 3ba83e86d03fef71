/*
 * Picks the completion button text: unmark when currentlyDone is true, mark otherwise. The
 * RowScope receiver means it is called from Row content.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

@Composable
internal fun RowScope.CompletionActionLabel(currentlyDone: Boolean) {
    Text(
        stringResource(
            if (currentlyDone) R.string.action_unmark else R.string.action_mark,
        ),
    )
}
