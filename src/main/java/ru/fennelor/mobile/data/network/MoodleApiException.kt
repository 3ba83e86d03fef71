package ru.fennelor.mobile.data.network

import java.io.IOException

/**
 * A Moodle error answer ({"errorcode": ..., "message"/"error": ...}), or, with no errorcode, a
 * failure the app found itself, whose message is shown as it is.
 */
class MoodleApiException(val errorcode: String?, message: String) : IOException(message) {
    companion object {
        fun local(message: String) = MoodleApiException(null, message)
    }
}
