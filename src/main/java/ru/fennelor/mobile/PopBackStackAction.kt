/*
 * Pops the nested back stack and discards the returned success flag.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

class PopBackStackAction(
    private val nestedNav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nestedNav.popBackStack()
    }
}
