package ru.fennelor.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import ru.fennelor.mobile.data.auth.AuthState
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.push.LessonReminders
import ru.fennelor.mobile.push.PushSubscriptionSync
import ru.fennelor.mobile.ui.common.withAppLanguage
import ru.fennelor.mobile.ui.theme.SvfuMobileTheme
import ru.fennelor.mobile.ui.theme.ThemeState
import ru.fennelor.mobile.ui.theme.applyStartingWindowTheme

class MainActivity : ComponentActivity() {
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads see this one, not the intent that launched the
        // activity.
        setIntent(intent)
        if (intent.getBooleanExtra("open_update", false)) {
            LaunchRequests.openUpdate.value = true
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The language must wrap the base context here, so resources resolved later in onCreate
        // already use it.
        super.attachBaseContext(newBase.withAppLanguage())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cold launch delivers the extra here; onNewIntent covers an activity that is already
        // running.
        if (intent?.getBooleanExtra("open_update", false) == true) {
            LaunchRequests.openUpdate.value = true
        }
        // Stored theme and login state are loaded before setContent so the first composition reads
        // them.
        val store = SettingsStore(applicationContext)
        ThemeState.mode.value = store.themeMode
        applyStartingWindowTheme(applicationContext, store.themeMode)
        ThemeState.accent.value = store.accentColor
        AuthState.isLoggedIn.value = TokenStore(applicationContext).isLoggedIn()
        LessonReminders.reschedule(applicationContext)
        PushSubscriptionSync.syncAsync(applicationContext)
        setContent {
            SvfuMobileTheme {
                val view = LocalView.current
                val backgroundColor = MaterialTheme.colorScheme.background
                // A dark background means the system bar icons must be light
                val darkTheme = backgroundColor.luminance() < 0.5f
                // SideEffect reruns after every successful recomposition, so bar colors follow
                // theme switches.
                SideEffect(ApplyWindowStyle(this@MainActivity, backgroundColor, view, darkTheme))
                val nav = rememberNavController()
                val settingsStore = remember { SettingsStore(applicationContext) }
                NavHost(
                    navController = nav,
                    startDestination = if (AuthState.isLoggedIn.value || settingsStore.guestModeChosen) "main" else "login",
                    builder = AppNavGraph(nav, settingsStore),
                )
            }
        }
    }
}
