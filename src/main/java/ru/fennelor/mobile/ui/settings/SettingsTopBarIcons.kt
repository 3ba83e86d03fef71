/*
 * Holds the back arrow as a composable lambda, so BackButtonContent can pass it straight to
 * IconButton as content.
 */
package ru.fennelor.mobile.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/** Back arrow icon shown in the settings top bar. */
object SettingsTopBarIcons {
    /**
     * The content description is read from a string resource on each composition.
     */
    internal val backArrow: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.action_back),
        )
    }
}
