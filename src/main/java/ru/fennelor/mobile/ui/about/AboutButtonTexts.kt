/*
 * Defines composable label lambdas, each showing one localized Text. The RowScope receiver lets
 * them fill a button's row content slot.
 */
package ru.fennelor.mobile.ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/**
 * Text contents of the About screen's text buttons.
 */
internal val termsButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_terms))
}
/**
 * The string is resolved during composition, so the label follows the current locale.
 */
internal val privacyPolicyButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_privacy_policy))
}
/**
 * Uses the same lambda type as the other labels, so any such button slot accepts it.
 */
internal val svfuSiteButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.about_svfu_website_link))
}
