package com.syrano.data.remote

import android.os.Handler
import android.os.Looper
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The app's HTTP client. When the system property `app.server` is set (e.g. `http://127.0.0.1:8080`),
 * every request, whatever host its URL names, goes to that server instead; unset, the app's own URLs are used.
 */
object ApiClient {
    const val BASE_URL = "https://web.company.example/"
    const val SERVER_PROPERTY = "app.server"

    /** The URL the app asks for, pointed at the `app.server` setting when it is set. */
    private fun redirect(url: HttpUrl): HttpUrl {
        val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.parse(it) } ?: return url
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
    }

    /** The same for a URL that another client (Glide) loads. */
    @JvmStatic
    fun resolve(url: String): String = HttpUrl.parse(url)?.let { redirect(it).toString() } ?: url

    private val serverRedirect = Interceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(redirect(request.url())).build())
    }

    @JvmStatic
    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor(serverRedirect).build()

    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @JvmStatic
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        // Callbacks of enqueued calls run on the main thread, as Retrofit does on a device
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiService::class.java)
}
