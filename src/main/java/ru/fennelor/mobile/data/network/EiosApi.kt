/*
 * Retrofit declarations for the EIOS, built by NetworkModule.create on a client that adds the
 * stored access token as a Bearer header and may retry through the proxy. Every answer is wrapped
 * in ApiResponse, so a call can come back normally with a state other than 1; callers must check
 * state as well as catching HTTP and I/O failures.
 */
package ru.fennelor.mobile.data.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ru.fennelor.mobile.data.model.ApiResponse
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.JournalData
import ru.fennelor.mobile.data.model.JournalListData
import ru.fennelor.mobile.data.model.RaspData
import ru.fennelor.mobile.data.model.StudentCardData
import ru.fennelor.mobile.data.model.StudentDebtsData
import ru.fennelor.mobile.data.model.StudentProfile
import ru.fennelor.mobile.data.model.TokenAuthData
import ru.fennelor.mobile.data.model.TokenAuthRequest
import ru.fennelor.mobile.data.model.ZachBookData

/**
 * ЭИОС. Every call but login is answered for the student whose access token it carries.
 */
interface EiosApi {

    /** The outer envelope is the transport's; the inner one carries the login verdict. */
    @POST("api/auth/token")
    suspend fun login(@Body request: TokenAuthRequest): ApiResponse<ApiResponse<TokenAuthData>>

    /**
     * userId is the TokenAuthData.id that login returned.
     */
    @GET("api/students/{userId}/profile")
    suspend fun studentProfile(@Path("userId") userId: Int): ApiResponse<StudentProfile>

    /**
     * No id is sent: the access token alone picks the card.
     */
    @GET("api/students/card")
    suspend fun studentCard(): ApiResponse<StudentCardData>

    /**
     * No parameters; the group comes back for the token's student.
     */
    @GET("api/rasp/current")
    suspend fun currentUserRasp(): ApiResponse<CurrentGroup>

    /** date is yyyy-MM-dd; the answer is the whole week holding it. */
    @GET("api/rasp")
    suspend fun rasp(
        @Query("scheduleGroupId") scheduleGroupId: Int,
        @Query("date") date: String,
    ): ApiResponse<RaspData>

    @GET("api/zachbook")
    suspend fun zachBook(@Query("studentId") studentId: Int): ApiResponse<ZachBookData>

    /**
     * year is sent as text and semester as a number.
     */
    @GET("api/debts")
    suspend fun studentsDebts(
        @Query("year") year: String,
        @Query("semester") semester: Int,
        @Query("studentId") studentId: Int,
    ): ApiResponse<StudentDebtsData>

    /**
     * The query key is spelled "semestr"; the Kotlin name differs, so renaming the parameter does
     * not change the request.
     */
    @GET("api/journals")
    suspend fun journalList(
        @Query("academicYear") academicYear: String,
        @Query("semestr") semester: Int,
    ): ApiResponse<JournalListData>

    /**
     * journalId is a JournalListItem.id taken from journalList.
     */
    @GET("api/journals/{journalId}")
    suspend fun journal(@Path("journalId") journalId: Int): ApiResponse<JournalData>
}
