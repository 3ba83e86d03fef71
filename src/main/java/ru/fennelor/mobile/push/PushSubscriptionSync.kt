package ru.fennelor.mobile.push

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.PushSubscribeRequest
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.settings.SettingsStore

/**
 * Link between the FCM device token, the student's group, and the backend
 * push registry.
 *
 * The app (re)subscribes whenever any of its three inputs change:
 *  - the FCM token;
 *  - the student's group (login, guest pick, or a synced schedule);
 *  - the "schedule changes" setting (off ⇒ unregister).
 */
object PushSubscriptionSync {

    private const val PREFS_NAME = "push_subscription"
    private const val KEY_SENT = "sent_signature"
    private const val KEY_GROUP = "group"
    private const val KEY_SUPPORTED = "supported"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The group change-pushes are scoped to: the user's own, the guest's pick, or none. */
    fun currentGroup(context: Context): String? {
        val app = context.applicationContext
        val tokenStore = TokenStore(app)
        return if (tokenStore.isLoggedIn()) {
            // When logged in, a cached group of type "guest" or a blank name counts as no group.
            ScheduleCache.load(app)?.group?.takeIf { it.__type != "guest" }?.name?.takeIf { it.isNotBlank() }
        } else {
            SettingsStore(app).guestGroupName
        }
    }

    /** Server verdict for [group] from the last successful subscribe, if it matches. */
    fun isGroupSupported(context: Context, group: String?): Boolean? {
        val prefs = prefs(context)
        // The verdict is valid only for the group it was stored with; any other group, or null,
        // yields null.
        return if (group != null && prefs.getString(KEY_GROUP, null) == group) {
            // Stored as 1 = supported, 0 = unsupported, -1 = unknown.
            when (prefs.getInt(KEY_SUPPORTED, -1)) {
                1 -> true
                0 -> false
                else -> null
            }
        } else null
    }

    suspend fun sync(context: Context, force: Boolean = false) {
        val app = context.applicationContext
        val settings = SettingsStore(app)
        // Without an FCM token nothing is sent or stored, so the next sync starts fresh.
        val token = currentFcmToken() ?: return

        val group = currentGroup(app)
        val enabled = group != null &&
            settings.pushNotificationsEnabled &&
            settings.scheduleChangeNotificationsEnabled

        // Any change of token, group or enabled state changes this string, e.g. "t1|G1|true"
        // becoming "t1||false" when the group is lost.
        val signature = "$token|${group.orEmpty()}|$enabled"
        val prefs = prefs(app)
        val unchanged = prefs.getString(KEY_SENT, null) == signature
        // force resends even when nothing changed since the last successful submission.
        if (!force && unchanged) return

        val response = try {
            UpdateNetworkModule.createAdmin().pushSubscribe(
                PushSubscribeRequest(
                    token,
                    group,
                    enabled,
                    TokenStore(app).getLogin()
                )
            )
        } catch (e: Exception) {
            return // network errors aren't "committed" ⇒ the next sync will try again.
        }
        // Persist the signature only after a successful submission: if it's lost,
        // the next sync will send it again and the backend entry will stay in sync.

        try {
            val supported = when (response.supported) { true -> 1; false -> 0; null -> -1 }
            // An unsubscribe carries no fresh verdict, so keep the stored one for the same group.
            val storedSupported = when {
                enabled -> supported
                // An unsubscribe for the same group keeps the stored verdict; a different group
                // resets it to unknown (-1).
                prefs.getString(KEY_GROUP, null) == group -> prefs.getInt(KEY_SUPPORTED, -1)
                else -> -1
            }
            prefs.edit()
                .putString(KEY_SENT, signature)
                .putString(KEY_GROUP, group)
                .putInt(KEY_SUPPORTED, storedSupported)
                .apply()
        } catch (e: Exception) {
            // Failing to store the result only means the next sync resends it.
        }
    }

    /** Kick off a sync without blocking the caller. */
    fun syncAsync(context: Context) {
        val app = context.applicationContext
        // Holding only the application context keeps activities collectable while the sync runs.
        CoroutineScope(Dispatchers.IO).launch { sync(app) }
    }
}
