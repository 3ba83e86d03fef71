package ru.fennelor.mobile

import android.app.Application
import ru.fennelor.mobile.data.auth.TokenStore

/**
 * The application class named in the manifest. TokenStore is the session holder; it is created on
 * first use, so nothing touches the keystore while the process starts.
 */
class SvfuApp : Application() {
    val sessionProvider: TokenStore by lazy { TokenStore(this) }
}
