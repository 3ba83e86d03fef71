/*
 * Back callback that pops the top entry of the nested navigation stack.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

internal class NotificationsScreenPopBack(private val nestedNav: NavHostController) : () -> Unit {
    override fun invoke() {
        nestedNav.popBackStack()
    }
}
