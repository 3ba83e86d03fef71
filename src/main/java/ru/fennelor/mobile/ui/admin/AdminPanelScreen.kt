/*
 * Composable that shows four label–value rows through ProfileField under a FlatHeader wired to the
 * back action. The values are read from a SettingsStore and a TokenStore made for this screen.
 * Login and user id may be null and are passed to ProfileField as they are.
 */
package ru.fennelor.mobile.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.profile.ProfileField

/**
 * The hidden support panel: the install, device and stored login ids. Read once per entry into
 * composition; a guest sees no login or user id.
 */
@Composable
fun AdminPanelScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember without keys keeps the list until the screen leaves composition, so the stores are
    // not read again on recomposition; a changed value shows only after re-entry.
    val rows = remember {
        // A separate TokenStore instance, not the application's lazy sessionProvider.
        val tokens = TokenStore(context)
        listOf(
            "Install ID" to SettingsStore(context).getOrCreateInstallId(),
            "Fingerprint" to tokens.getOrCreateFingerprint(),
            "Login" to tokens.getLogin(),
            "User ID" to tokens.getUserId()?.toString(),
        )
    }
    // The Scaffold's padding is applied before the background, so the background fills only the
    // area inside it.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(stringResource(R.string.menu_item_admin_panel), onBack)
            Column(Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
                // The labels are fixed English strings, not string resources.
                rows.forEach { (label, value) -> ProfileField(label, value) }
            }
        }
    }
}
