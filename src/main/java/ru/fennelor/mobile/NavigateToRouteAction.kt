/*
 * Passes each route string unchanged to the nested host's navigate call.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

class NavigateToRouteAction(
    private val nestedNav: NavHostController,
) : (String) -> Unit {
    override fun invoke(route: String) {
        nestedNav.navigate(route)
    }
}
