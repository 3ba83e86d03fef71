/*
 * Retrofit declaration for the update service: a single GET of the newest build.
 */
package ru.fennelor.mobile.data.network

import retrofit2.http.GET
import ru.fennelor.mobile.data.model.UpdateInfo

interface UpdateApi {

    /** The newest published build. */
    @GET("latest")
    suspend fun latest(): UpdateInfo
}
