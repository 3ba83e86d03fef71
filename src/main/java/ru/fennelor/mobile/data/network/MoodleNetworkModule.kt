/*
 * Builds the Moodle service on a copy of the shared client, with an interceptor that spots
 * Moodle's error objects. Callers then get a MoodleApiException rather than a failed JSON parse.
 */
package ru.fennelor.mobile.data.network

import android.content.Context
import com.google.gson.JsonParser

object MoodleNetworkModule {

    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context): MoodleApi {
        // newBuilder shares httpClient's pool and dispatcher; the interceptor is added only to
        // this copy.
        val client = httpClient.newBuilder()
            .addInterceptor { chain ->
                // Moodle answers its errors with HTTP 200 and an object holding "errorcode".
                val response = chain.proceed(chain.request())
                // peekBody reads at most 1 shl 20 = 1048576 bytes without consuming the body, so
                // Retrofit still reads it. Arrays, non-JSON and larger bodies pass through
                // untouched.
                val error = runCatching { JsonParser.parseString(response.peekBody(1L shl 20).string()) }
                    .getOrNull()
                    ?.takeIf { it.isJsonObject }
                    ?.asJsonObject
                    ?.takeIf { it.has("errorcode") }
                if (error != null) {
                    // Closed before throwing, since no one else will read it.
                    response.close()
                    val message = (error.get("message") ?: error.get("error"))
                        ?.takeIf { !it.isJsonNull }?.asString
                    // As an IOException, it reaches the caller's suspend call.
                    throw MoodleApiException(error.get("errorcode").asString, message.orEmpty())
                }
                response
            }
            .build()
        return retrofit(serviceUrl("moodle", "https://lms.example/"), client).create(MoodleApi::class.java)
    }
}
