/*
 * Navigation options that clear the back stack up to and including the login destination.
 */
package ru.fennelor.mobile

import androidx.navigation.NavOptionsBuilder

private object ReturnToMainFromLoginOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo("login", ReturnToMainFromLoginPopUpTo)
    }
}
