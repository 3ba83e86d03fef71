/*
 * Back callback that pops the top entry of the nested stack.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

internal class StatusScreenPopBack(private val nestedNav: NavHostController) : () -> Unit {
    override fun invoke() {
        nestedNav.popBackStack()
    }
}
