/*
 * Logs out by wiping stored tokens, then invoking the supplied callback.
 */
package ru.fennelor.mobile

import android.content.Context
import ru.fennelor.mobile.data.auth.TokenStore

class LogoutAction(
    private val context: Context,
    private val onLoggedOut: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // If clearing throws, onLoggedOut is never reached.
        TokenStore(context).clear()
        onLoggedOut()
    }
}
