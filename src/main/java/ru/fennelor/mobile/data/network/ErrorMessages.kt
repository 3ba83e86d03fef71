/*
 * Maps failures from the Retrofit services to text for the user. The order of checks matters for
 * Moodle: MoodleApiException extends IOException, so friendlyMoodleErrorMessage tests it first,
 * and any Moodle failure it does not match falls through to friendlyErrorMessage. An unknown
 * Moodle code shows the server's message inside error_moodle_with_text, or the bare code when that
 * message is blank. For HTTP, a 503 gives error_moodle_server, while a 404 gives error_moodle_http
 * with 404.
 */
package ru.fennelor.mobile.data.network

import android.content.Context
import com.google.gson.JsonParseException
import java.io.IOException
import retrofit2.HttpException
import ru.fennelor.mobile.R

/**
 * Text for the user from a failed call: no server access, the server's HTTP code, an answer that
 * could not be read, or the failure's own message (the callers' checks throw ready texts).
 */
fun friendlyErrorMessage(context: Context, e: Throwable): String = when (e) {
    is HttpException -> context.getString(R.string.error_server_returned_code, e.code())
    is JsonParseException -> context.getString(R.string.error_unexpected_eios_response)
    is IOException -> context.getString(R.string.error_no_server_access)
    else -> e.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.error_unknown)
}

/** As [friendlyErrorMessage], with Moodle's error codes told apart. */
fun friendlyMoodleErrorMessage(context: Context, e: Throwable): String = when (e) {
    is MoodleApiException -> when (e.errorcode) {
        // A failure made by MoodleApiException.local: its message is already user text and is
        // shown unchanged.
        null -> e.message.orEmpty()
        "invalidlogin" -> context.getString(R.string.error_moodle_invalid_login)
        "invalidtoken" -> context.getString(R.string.error_moodle_session_expired)
        "servicenotavailable", "enablewsdescription" -> context.getString(R.string.error_moodle_service_disabled)
        "sitemaintenance" -> context.getString(R.string.error_moodle_maintenance)
        "usersuspended", "suspended" -> context.getString(R.string.error_moodle_suspended)
        "usernotfullysetup", "forcepasswordchangenotice" -> context.getString(R.string.error_moodle_account_setup)
        "nopermissions", "requireloginerror", "accessexception" -> context.getString(R.string.error_moodle_no_access)
        "invalidrecord", "invalidcourseid" -> context.getString(R.string.error_moodle_not_found)
        else -> e.message?.takeIf { it.isNotBlank() }
            ?.let { context.getString(R.string.error_moodle_with_text, it) }
            ?: context.getString(R.string.error_moodle, e.errorcode)
    }
    is HttpException -> if (e.code() >= 500) context.getString(R.string.error_moodle_server)
        else context.getString(R.string.error_moodle_http, e.code())
    is JsonParseException -> context.getString(R.string.error_moodle_unexpected)
    else -> friendlyErrorMessage(context, e)
}
