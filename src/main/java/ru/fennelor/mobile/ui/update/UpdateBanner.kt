package ru.fennelor.mobile.ui.update

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/** Кнопка закрытия баннера. */
private val CloseBannerIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.action_close),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
