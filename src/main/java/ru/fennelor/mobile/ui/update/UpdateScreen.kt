/*
 * Renders the update flow as a full screen driven by one UiState collected from UpdateViewModel. A
 * header with back navigation sits on top, and a centred box below draws a branch for checking, up
 * to date, available, downloading, missing install permission, ready to install or error. Buttons
 * in these branches hand the view model data carried by the current state, such as the update info
 * or the downloaded file URI. The screen never sets state itself; it only redraws what the view
 * model's flow emits, and it launches activities from intents the view model builds.
 */
package ru.fennelor.mobile.ui.update

import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator
import ru.fennelor.mobile.ui.common.formatYakutskDateTime

/**
 * Button labels are top-level lambdas with a RowScope receiver, matching the content slot of
 * Material3 buttons. Each is created once.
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

/**
 * The details button opens this fixed address whatever version is offered; nothing from the update
 * info is added to it.
 */
private const val UPDATE_NOTES_URL = "https://updates.example/"

@Composable
fun UpdateScreen(
    viewModel: UpdateViewModel = viewModel(),
    onBack: () -> Unit,
) {
    // collectAsState subscribes to the view model's state flow while this composable is in the
    // composition and recomposes on every new value; the by delegate reads the current one.
    val state by viewModel.state.collectAsState()
    // The context is used for file-size formatting and for starting the settings and install
    // activities from button handlers.
    val context = LocalContext.current
    // Used only by the details button in the available branch.
    val uriHandler = LocalUriHandler.current

    // The padding Scaffold hands in is applied first, so the header and body are laid out inside
    // the space it reserves.
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header sits above every branch, so back navigation stays reachable while
            // checking or downloading; onBack is passed through as is and does nothing to a
            // running download in this code.
            FlatHeader(title = stringResource(R.string.menu_item_update), onBack = onBack)

            // The box fills what remains of the column and centres the single branch the when
            // below draws, with 24 dp of margin on all sides.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The state is copied into a local so each branch can smart-cast it; a delegated
                // property cannot be smart-cast.
                when (val s = state) {
                    is UpdateUiState.Checking -> {
                        // While a check runs there is no button, so the user can only wait or go
                        // back.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            LoadingIndicator()
                            Text(
                                stringResource(R.string.update_checking),
                                modifier = Modifier.padding(top = 16.dp),
                            )
                        }
                    }

                    is UpdateUiState.UpToDate -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The icon is decorative, so contentDescription is null and screen
                            // readers rely on the title below.
                            Icon(
                                Icons.Filled.CheckCircle,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                stringResource(R.string.update_up_to_date),
                                modifier = Modifier.padding(top = 16.dp),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Shows the installed version, taken as is from the state.
                            Text(
                                stringResource(R.string.update_current_version, s.currentVersion),
                                modifier = Modifier.padding(top = 4.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // Starts a fresh check through the view model; what appears next comes
                            // from the state it publishes.
                            TextButton(
                                onClick = { viewModel.checkForUpdate() },
                                modifier = Modifier.padding(top = 12.dp),
                            ) { Text(stringResource(R.string.update_check_again)) }
                        }
                    }

                    is UpdateUiState.Available -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Decorative like the other state icons; the title carries the
                            // meaning.
                            Icon(
                                Icons.Filled.SystemUpdate,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                stringResource(R.string.update_available),
                                modifier = Modifier.padding(top = 16.dp),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Shows installed and offered versions side by side, for example 1.4.0
                            // → 1.5.0; both strings come from the state with no formatting.
                            Text(
                                "${s.currentVersion} → ${s.info.version}",
                                modifier = Modifier.padding(top = 4.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The publication line is skipped when uploadedAt is null or blank;
                            // otherwise the raw string goes through formatYakutskDateTime before
                            // being inserted into the resource text.
                            s.info.uploadedAt?.takeIf { it.isNotBlank() }?.let { uploadedAt ->
                                Text(
                                    stringResource(R.string.update_published_at, formatYakutskDateTime(uploadedAt)),
                                    modifier = Modifier.padding(top = 2.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            // Null or blank notes hide both the summary and the details button, so
                            // the link appears only when there is a summary. The summary is
                            // centred, capped at four lines and cut with an ellipsis.
                            s.info.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                                Text(
                                    notes,
                                    modifier = Modifier.padding(top = 16.dp),
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 4,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                TextButton(
                                    onClick = { uriHandler.openUri(UPDATE_NOTES_URL) },
                                    modifier = Modifier.padding(top = 4.dp),
                                ) { Text(stringResource(R.string.update_show_details)) }
                            }
                            // Download receives the whole info object held by this state, so the
                            // view model gets exactly the version that is on screen.
                            Button(
                                onClick = { viewModel.download(s.info) },
                                modifier = Modifier.padding(top = 20.dp),
                            ) { Text(stringResource(R.string.update_download)) }
                        }
                    }

                    is UpdateUiState.Downloading -> {
                        // fillMaxWidth lets the progress bars below span the padded box instead of
                        // shrinking to the width of the title.
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The title names the version being fetched, from the info carried by
                            // this state.
                            Text(
                                stringResource(R.string.update_downloading, s.info.version),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // A positive total means the size is known, so a determinate bar and a
                            // downloaded-of-total line are shown. Zero or a negative total falls
                            // to the indeterminate branch, which also keeps a percentage of an
                            // unknown size off the screen.
                            if (s.total > 0) {
                                // progress is clamped to 0..1 for the bar only and passed as a
                                // lambda, so the indicator reads it when drawing rather than on
                                // every recomposition.
                                LinearProgressIndicator(
                                    progress = { s.progress.coerceIn(0f, 1f) },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 16.dp),
                                )
                                // The percentage truncates rather than rounds: a progress of 0.999
                                // shows 99, and only 1.0 or more shows 100. Both sizes use
                                // Android's short file-size formatting for the context's locale.
                                Text(
                                    stringResource(
                                        R.string.update_notif_progress,
                                        Formatter.formatShortFileSize(context, s.downloaded),
                                        Formatter.formatShortFileSize(context, s.total),
                                        (s.progress * 100).toInt(),
                                    ),
                                    modifier = Modifier.padding(top = 8.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            } else {
                                // сервер не сообщил размер — неопределённый индикатор
                                LinearProgressIndicator(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 16.dp),
                                )
                                // Without a total only the downloaded amount can be reported,
                                // using the same short size format.
                                Text(
                                    stringResource(
                                        R.string.update_notif_progress_unknown,
                                        Formatter.formatShortFileSize(context, s.downloaded),
                                    ),
                                    modifier = Modifier.padding(top = 8.dp),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The hint sits under both progress variants, so it shows whether or
                            // not the size is known.
                            Text(
                                stringResource(R.string.update_downloading_hint),
                                modifier = Modifier.padding(top = 16.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Cancel hands the view model the same info object this download state
                            // carries.
                            TextButton(
                                onClick = { viewModel.cancelDownload(s.info) },
                                modifier = Modifier.padding(top = 8.dp),
                            ) { Text(stringResource(R.string.update_cancel)) }
                        }
                    }

                    is UpdateUiState.NeedsInstallPermission -> {
                        // The two buttons are meant to be used in order: open the system settings
                        // to allow installs, then come back and recheck.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                stringResource(R.string.update_needs_install_permission_title),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            Text(
                                stringResource(R.string.update_needs_install_permission_body),
                                modifier = Modifier.padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                            )
                            // The settings intent is built by the view model; the screen launches
                            // it from the Compose context and does not wait for a result.
                            Button(
                                onClick = { context.startActivity(viewModel.installPermissionSettingsIntent()) },
                                modifier = Modifier.padding(top = 20.dp),
                            ) { Text(stringResource(R.string.update_grant_install_permission)) }
                            // Nothing on this screen rechecks on return from settings; this button
                            // passes the state's info and fileUri back so the view model gets the
                            // already downloaded file again.
                            OutlinedButton(
                                onClick = { viewModel.recheckInstallPermission(s.info, s.fileUri) },
                                modifier = Modifier.padding(top = 12.dp),
                            ) { Text(stringResource(R.string.update_recheck_install_permission)) }
                        }
                    }

                    is UpdateUiState.ReadyToInstall -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Decorative, with the title below naming the downloaded version.
                            Icon(
                                Icons.Filled.SystemUpdate,
                                contentDescription = null,
                                modifier = Modifier.size(56.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                stringResource(R.string.update_downloaded, s.info.version),
                                modifier = Modifier.padding(top = 16.dp),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The view model builds the install intent from this state's file URI,
                            // and the screen launches it directly from the click handler.
                            Button(
                                onClick = { context.startActivity(viewModel.installIntent(s.fileUri)) },
                                modifier = Modifier.padding(top = 20.dp),
                            ) { Text(stringResource(R.string.update_install)) }
                        }
                    }

                    is UpdateUiState.Error -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The message from the state is inserted into the error_prefix
                            // resource and shown in the theme's error colour.
                            Text(
                                stringResource(R.string.error_prefix, s.message),
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center,
                            )
                            // Retry restarts from a new check instead of repeating the step that
                            // failed, since only checkForUpdate is called here.
                            TextButton(
                                onClick = { viewModel.checkForUpdate() },
                                modifier = Modifier.padding(top = 12.dp),
                            ) { Text(stringResource(R.string.update_check_again)) }
                        }
                    }
                }
            }
        }
    }
}
