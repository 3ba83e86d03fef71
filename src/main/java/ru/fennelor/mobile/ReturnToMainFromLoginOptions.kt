/*
 * Navigation options that clear the back stack up to and including the login destination.
 */
package ru.fennelor.mobile

import androidx.navigation.NavOptionsBuilder

internal object ReturnToMainFromLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo("login", ReturnToMainFromLoginPopUpTo)
        options.launchSingleTop = true
    }
}
