package ru.fennelor.mobile.data.network

import retrofit2.http.GET
import retrofit2.http.Query
import ru.fennelor.mobile.data.model.ApiResponse
import ru.fennelor.mobile.data.model.GroupsResponse
import ru.fennelor.mobile.data.model.RaspData

/**
 * The schedule as published in the university's XLSX files, looked up by group name.
 */
interface XlsxScheduleApi {

    @GET("groups")
    suspend fun groups(): GroupsResponse

    /** date is yyyy-MM-dd; useCache lets the service answer from its last parse of the files. */
    @GET("rasp")
    suspend fun rasp(
        @Query("group") groupName: String,
        @Query("date") date: String,
        @Query("useCache") useCache: Boolean = false,
    ): ApiResponse<RaspData>
}
