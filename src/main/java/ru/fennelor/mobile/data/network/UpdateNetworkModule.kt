/*
 * Each call below builds a new Retrofit on the shared client, so nothing is cached. When the
 * backend property is set, serviceUrl sends all four services under that one address.
 */
package ru.fennelor.mobile.data.network

/**
 * The app's own server: update, XLSX schedule, admin and status services.
 */
object UpdateNetworkModule {

    fun create(): UpdateApi =
        retrofit(serviceUrl("update", "https://app.example/update/")).create(UpdateApi::class.java)

    fun createXlsxSchedule(): XlsxScheduleApi =
        retrofit(serviceUrl("xlsx", "https://app.example/xlsx/")).create(XlsxScheduleApi::class.java)

    fun createAdmin(): AdminApi =
        retrofit(serviceUrl("admin", "https://app.example/admin/")).create(AdminApi::class.java)

    fun createStatus(): StatusApi =
        retrofit(serviceUrl("status", "https://app.example/status/")).create(StatusApi::class.java)
}
