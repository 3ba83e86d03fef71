/*
 * Shows a dismissible card announcing a new version, animating in and out as visible changes. The
 * caller owns that flag: tapping the card calls onClick, the cross calls onDismiss, and neither
 * callback changes visible here.
 */
package ru.fennelor.mobile.ui.update

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.R

/** Кнопка закрытия баннера. */
private val CloseBannerIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.action_close),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Баннер о новой версии: нажатие открывает экран обновления, крестик только скрывает. */
@Composable
fun UpdateBanner(
    visible: Boolean,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // AnimatedVisibility animates the card in and out when visible flips and takes it out of
    // layout once hidden. The caller's modifier goes on this wrapper, not on the card.
    AnimatedVisibility(visible = visible, modifier = modifier) {
        // clickable comes after padding, so the 12 dp margin around the card is outside the tap
        // area and only the rounded surface itself reacts.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            shadowElevation = 4.dp,
        ) {
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width left after the close button, so
                // long strings wrap instead of pushing the button off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.update_banner_text), style = MaterialTheme.typography.titleSmall)
                    Text(
                        stringResource(R.string.update_banner_hint),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The icon button handles its own click, so tapping the cross calls only onDismiss
                // and not the card's onClick.
                IconButton(onClick = onDismiss, content = CloseBannerIcon)
            }
        }
    }
}
