/*
 * Top-level helpers for HTTP setup. One builds an OkHttp client with equal connect and read
 * timeouts plus a logging interceptor. Another supplies a Gson converter that is created on first
 * use and then shared.
 */
package com.dravanex.smuledownloader.service

import android.util.Log
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.converter.gson.GsonConverterFactory

private var mGsonConverter: GsonConverterFactory? = null

fun createLoggingInterceptor(): Interceptor {
    val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("RequestInterceptor", message) })
    // At level NONE the interceptor logs nothing, so the Log.d logger runs only if the level is
    // raised.
    loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    return loggingInterceptor
}

/**
 * timeOut is in seconds; 30 sets both the connect and read timeouts to 30 s.
 */
fun createOkHttpClient(timeOut: Long): OkHttpClient {
    val builder = OkHttpClient.Builder()
        .connectTimeout(timeOut, TimeUnit.SECONDS)
        .readTimeout(timeOut, TimeUnit.SECONDS)
        .addInterceptor(createLoggingInterceptor())
    return builder.build()
}

/**
 * Built on first access, then reused. Lenient parsing accepts loosely formed JSON, and HTML
 * characters are written without escaping.
 */
val gsonConverter: GsonConverterFactory
    get() {
        if (mGsonConverter == null) {
            val gson = GsonBuilder().setLenient().disableHtmlEscaping().create()
            mGsonConverter = GsonConverterFactory.create(gson)
        }
        return mGsonConverter!!
    }
