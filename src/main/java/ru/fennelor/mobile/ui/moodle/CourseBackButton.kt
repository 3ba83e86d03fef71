/*
 * Text button that calls onBack when clicked, showing an icon beside the back label.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

@Composable
internal fun CourseBackButton(onBack: () -> Unit) {
    TextButton(onClick = onBack) {
        // There is no content description because the back label next to the icon already names
        // the action.
        Icon(
            painter = painterResource(R.drawable.outline_arrow_insert_24),
            contentDescription = null,
        )
        Text(stringResource(R.string.back))
    }
}
