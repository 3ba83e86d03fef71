/*
 * Stores auth tokens, user identifiers, Moodle and board credentials, a last-seen notification id
 * and a device fingerprint in one EncryptedSharedPreferences file. A master key using the
 * AES256_GCM scheme protects that file. Key names are encrypted with deterministic AES256_SIV, so
 * lookups by name still work, and values are encrypted with AES256_GCM. Every writer calls
 * apply(), so the in-memory values change at once and the disk write happens in the background.
 */
package ru.fennelor.mobile.data.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

class TokenStore(context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "svfu_secure_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    companion object {
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_LOGIN = "login"

        private const val KEY_LAST_NOTIFICATION_ID = "last_seen_notification_id"

        private const val KEY_MOODLE_TOKEN = "moodle_token"
        private const val KEY_MOODLE_USER_ID = "moodle_user_id"
        private const val KEY_MOODLE_PRIVATE_TOKEN = "moodle_private_token"
        private const val KEY_BOARD_TOKEN = "board_token"
        private const val KEY_FINGERPRINT = "device_fingerprint"
    }

    fun saveTokens(accessToken: String, refreshToken: String) {
        prefs.edit()
            .putString(KEY_ACCESS, accessToken)
            .putString(KEY_REFRESH, refreshToken)
            .apply()
    }

    fun saveUserId(id: Int) = prefs.edit().putInt(KEY_USER_ID, id).apply()

    /**
     * The 0 default is never returned, because contains() is checked first; an id that was never
     * saved gives null rather than 0.
     */
    fun getUserId(): Int? =
        if (prefs.contains(KEY_USER_ID)) prefs.getInt(KEY_USER_ID, 0) else null

    fun saveLogin(login: String) = prefs.edit().putString(KEY_LOGIN, login).apply()

    fun getLogin(): String? = prefs.getString(KEY_LOGIN, null)

    /**
     * Returns 0 until an id has been saved.
     */
    fun getLastSeenNotificationId(): Int =
        prefs.getInt(KEY_LAST_NOTIFICATION_ID, 0)

    fun saveLastSeenNotificationId(id: Int) =
        prefs.edit().putInt(KEY_LAST_NOTIFICATION_ID, id).apply()

    /**
     * The token and user id are written in one edit. The private token is written in a second edit
     * only when it is non-null, so passing null keeps any private token stored earlier.
     */
    fun saveMoodleAuth(token: String, userId: Int, privateToken: String?) {
        prefs.edit()
            .putString(KEY_MOODLE_TOKEN, token)
            .putInt(KEY_MOODLE_USER_ID, userId)
            .apply()
        privateToken?.let {
            prefs.edit().putString(KEY_MOODLE_PRIVATE_TOKEN, it).apply()
        }
    }

    fun getMoodleToken(): String? = prefs.getString(KEY_MOODLE_TOKEN, null)

    fun getMoodleUserId(): Int? =
        if (prefs.contains(KEY_MOODLE_USER_ID)) prefs.getInt(KEY_MOODLE_USER_ID, 0) else null

    fun getMoodlePrivateToken(): String? = prefs.getString(KEY_MOODLE_PRIVATE_TOKEN, null)

    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS, null)
    fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH, null)
    /**
     * True whenever an access token is stored; its expiry is not checked.
     */
    fun isLoggedIn(): Boolean = getAccessToken() != null

    fun saveBoardToken(token: String) = prefs.edit().putString(KEY_BOARD_TOKEN, token).apply()
    fun getBoardToken(): String? = prefs.getString(KEY_BOARD_TOKEN, null)
    fun clearBoardToken() = prefs.edit().remove(KEY_BOARD_TOKEN).apply()

    /**
     * Removes every key, including the device fingerprint, so the next getOrCreateFingerprint call
     * generates a new one.
     */
    fun clear() = prefs.edit().clear().apply()

    /**
     * Random 32-char hex identifier for this device, generated on first call and
     * stored in encrypted prefs.
     */
    fun getOrCreateFingerprint(): String {
        // A stored fingerprint is reused, so the identifier stays the same across calls and app
        // launches.
        var existing = prefs.getString(KEY_FINGERPRINT, null)
        if (existing != null) return existing
        existing = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString(KEY_FINGERPRINT, existing).apply()
        return existing
    }
}
