/*
 * Retrofit declarations for the app's backend, built by UpdateNetworkModule.createAdmin on the
 * shared client with Gson, so every body and answer is JSON. Each method is a suspend call that
 * throws the transport's failures (HttpException on a non-2xx status, IOException when
 * unreachable), and friendlyErrorMessage turns those into text.
 */
package ru.fennelor.mobile.data.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import ru.fennelor.mobile.data.model.BoardListResponse
import ru.fennelor.mobile.data.model.BoardPostRequest
import ru.fennelor.mobile.data.model.BoardPostResponse
import ru.fennelor.mobile.data.model.BugReportRequest
import ru.fennelor.mobile.data.model.CheckinRequest
import ru.fennelor.mobile.data.model.CheckinResponse
import ru.fennelor.mobile.data.model.NotificationItem
import ru.fennelor.mobile.data.model.PushSubscribeRequest
import ru.fennelor.mobile.data.model.PushSubscribeResponse
import ru.fennelor.mobile.data.model.ScheduleReportRequest

/**
 * The app's own backend: check-ins and bans, push registry, reports, notifications and the board.
 * Board refusals come as HTTP 400/401/403 with a BoardErrorBody.
 */
interface AdminApi {

    @POST("checkin")
    suspend fun checkin(@Body request: CheckinRequest): CheckinResponse

    @POST("push/subscribe")
    suspend fun pushSubscribe(@Body request: PushSubscribeRequest): PushSubscribeResponse

    /**
     * Unit result: no answer body is read, but a non-2xx status still throws.
     */
    @POST("reports/schedule")
    suspend fun sendScheduleReport(@Body request: ScheduleReportRequest)

    /** Notifications for [login] with ids above [afterId]. */
    @GET("notifications")
    suspend fun notifications(
        @Query("login") login: String,
        @Query("after") afterId: Int,
    ): List<NotificationItem>

    /**
     * Unit result, like the schedule report; only the status matters.
     */
    @POST("reports/bug")
    suspend fun sendBugReport(@Body request: BugReportRequest)

    /**
     * Both login and token travel as query parameters, so they are part of the request URL.
     */
    @GET("board")
    suspend fun boardList(
        @Query("login") login: String,
        @Query("token") token: String,
    ): BoardListResponse

    @POST("board")
    suspend fun boardPost(@Body request: BoardPostRequest): BoardPostResponse
}
