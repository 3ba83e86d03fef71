/*
 * Clears the pending menu route by setting the shared state to null.
 */
package ru.fennelor.mobile

import androidx.compose.runtime.MutableState

class ClearPendingRouteAction(
    private val pendingMenuRoute: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        pendingMenuRoute.value = null
    }
}
