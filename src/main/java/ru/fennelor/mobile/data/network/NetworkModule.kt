package ru.fennelor.mobile.data.network

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.SettingsStore

/**
 * When set (e.g. "http://127.0.0.1:40123"), every service's base URL goes under this address
 * instead of its own.
 */
private const val BACKEND_PROPERTY = "svfu.backend"

/** [own] unless [BACKEND_PROPERTY] is set; then "<backend>/<prefix>/". */
internal fun serviceUrl(prefix: String, own: String): String =
    System.getProperty(BACKEND_PROPERTY)?.takeIf { it.isNotBlank() }
        ?.let { "${it.trimEnd('/')}/$prefix/" }
        ?: own

/** One connection pool and dispatcher for every service. */
internal val httpClient = OkHttpClient()

internal fun retrofit(baseUrl: String, client: OkHttpClient = httpClient): Retrofit =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

object NetworkModule {

    fun create(context: Context): EiosApi {
        val app = context.applicationContext
        val baseUrl = serviceUrl("eios", "https://eios.university.example/")
        val proxyUrl = serviceUrl("eios-proxy", "https://app.example/eios-proxy/")
        val tokenStore = TokenStore(app)
        val settings = SettingsStore(app)
        val client = httpClient.newBuilder()
            .addInterceptor { chain ->
                // После входа каждый запрос несёт сохранённый токен доступа.
                val token = tokenStore.getAccessToken()
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .addInterceptor(ProxyFallback(settings, baseUrl, proxyUrl))
            .build()
        return retrofit(baseUrl, client).create(EiosApi::class.java)
    }
}

/**
 * With the proxy fallback setting on, a call that cannot reach [baseUrl] is tried once more
 * through [proxyUrl]; the setting is read on every call, so a change takes effect at once.
 */
private class ProxyFallback(
    private val settings: SettingsStore,
    private val baseUrl: String,
    private val proxyUrl: String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            val url = request.url.toString()
            if (!settings.isProxyFallbackEnabled || !url.startsWith(baseUrl)) throw e
            chain.proceed(request.newBuilder().url(proxyUrl + url.removePrefix(baseUrl)).build())
        }
    }
}
