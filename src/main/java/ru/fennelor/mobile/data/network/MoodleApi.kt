/*
 * Retrofit declarations for Moodle, built by MoodleNetworkModule on a client that turns Moodle's
 * HTTP-200 error objects into MoodleApiException. Every call is a form-encoded POST. getToken
 * turns a username and password into the token, and every other call sends that token as the
 * wstoken field.
 */
package ru.fennelor.mobile.data.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import ru.fennelor.mobile.data.model.CourseSectionDto
import ru.fennelor.mobile.data.model.MoodleCourse
import ru.fennelor.mobile.data.model.MoodlePagesResponse
import ru.fennelor.mobile.data.model.MoodleSiteInfo
import ru.fennelor.mobile.data.model.MoodleToken

/**
 * A compile-time constant, so concatenating a function name to it is still allowed in an
 * annotation; the fixed query string stays in each relative URL.
 */
private const val REST = "webservice/rest/server.php?moodlewsrestformat=json&wsfunction="

/**
 * СДО (Moodle): the mobile token endpoint and the REST web service functions the app calls.
 * An error answer from Moodle arrives as a [MoodleApiException].
 */
interface MoodleApi {

    /**
     * The service query parameter picks the Moodle service the token is issued for.
     */
    @FormUrlEncoded
    @POST("login/token.php?service=moodle_mobile_app")
    suspend fun getToken(
        @Field("username") username: String,
        @Field("password") password: String,
    ): MoodleToken

    /**
     * Only the token is sent; the answer supplies the user id that userCourses needs.
     */
    @FormUrlEncoded
    @POST(REST + "core_webservice_get_site_info")
    suspend fun siteInfo(@Field("wstoken") token: String): MoodleSiteInfo

    @FormUrlEncoded
    @POST(REST + "core_enrol_get_users_courses")
    suspend fun userCourses(
        @Field("wstoken") token: String,
        @Field("userid") userId: Int,
    ): List<MoodleCourse>

    @FormUrlEncoded
    @POST(REST + "core_course_get_contents")
    suspend fun courseContents(
        @Field("wstoken") token: String,
        @Field("courseid") courseId: Int,
    ): List<CourseSectionDto>

    /** completed: 1 marks the module done, 0 undone. */
    @FormUrlEncoded
    @POST(REST + "core_completion_update_activity_completion_status_manually")
    suspend fun updateManualCompletion(
        @Field("wstoken") token: String,
        @Field("cmid") cmid: Int,
        @Field("completed") completed: Int,
    )

    /**
     * Moodle takes array parameters as indexed form fields; here exactly one course id is sent, at
     * index 0.
     */
    @FormUrlEncoded
    @POST(REST + "mod_page_get_pages_by_courses")
    suspend fun pagesByCourse(
        @Field("wstoken") token: String,
        @Field("courseids[0]") courseId: Int,
    ): MoodlePagesResponse
}
