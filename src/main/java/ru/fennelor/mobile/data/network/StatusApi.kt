/*
 * Retrofit declaration for the backend's status service: one GET.
 */
package ru.fennelor.mobile.data.network

import retrofit2.http.GET
import ru.fennelor.mobile.data.model.StatusResponse

interface StatusApi {

    @GET("status")
    suspend fun status(): StatusResponse
}
