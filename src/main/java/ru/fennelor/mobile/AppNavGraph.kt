/*
 * Builds the app's top-level navigation graph with three routes: login, main and settings. NavHost
 * calls invoke with its builder, and each screen's callbacks drive navController. Login and logout
 * update AuthState.isLoggedIn before navigating, so MainShell sees the new value. Guest entry
 * records the choice in settingsStore, and MainActivity reads it when picking the start route.
 */
package ru.fennelor.mobile

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import ru.fennelor.mobile.data.auth.AuthState
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.login.LoginScreen
import ru.fennelor.mobile.ui.settings.SettingsScreen

internal class AppNavGraph(
    private val navController: NavHostController,
    private val settingsStore: SettingsStore,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) {
        graph.composable("login") {
            // Both successful login and guest entry go through returnToMainFromLogin, which reuses
            // an existing main entry if login was pushed over it.
            LoginScreen(
                onLoggedIn = {
                    AuthState.isLoggedIn.value = true
                    navController.returnToMainFromLogin()
                },
                onOpenSettings = { navController.navigate("settings") },
                onContinueAsGuest = {
                    settingsStore.setGuestModeChosen()
                    navController.returnToMainFromLogin()
                },
            )
        }
        graph.composable("main") {
            // Logout pops main as well, so login is alone on the stack; onLoginRequested instead
            // pushes login over main, so back returns a guest to main.
            MainShell(
                onLoggedOut = {
                    AuthState.isLoggedIn.value = false
                    navController.navigate("login") { popUpTo("main") { inclusive = true } }
                },
                onLoginRequested = { navController.navigate("login") },
            )
        }
        graph.composable("settings") {
            SettingsScreen(
                onBack = { navController.popBackStack() },
            )
        }
    }
}
