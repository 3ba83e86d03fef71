/*
 * Pops one entry off the nested back stack when the update screen goes back.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

internal class UpdateBackAction(
    private val nestedNav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nestedNav.popBackStack()
    }
}
