package ru.fennelor.mobile.ui.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/**
 * Button labels are top-level lambdas with a RowScope receiver, matching the content slot of
 * Material3 buttons. Each is created once, so the same instance is passed on every recomposition.
 */
private val CheckAgainButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_check_again))
}

private val ReadMoreButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.update_read_more))
}

private val DownloadAndInstallButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_download_and_install))
}

private val CancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_cancel))
}

private val OpenSettingsButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_open_settings))
}

private val PermissionGrantedContinueButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_permission_granted_continue))
}

private val InstallButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_install))
}

private val RetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_retry))
}
