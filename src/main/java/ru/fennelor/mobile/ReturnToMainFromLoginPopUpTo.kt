/*
 * Pop-up-to setting that also removes the target destination itself from the back stack.
 */
package ru.fennelor.mobile

import androidx.navigation.PopUpToBuilder

internal object ReturnToMainFromLoginPopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
