/*
 * Checks that createOkHttpClient treats its argument as seconds, giving equal connect and read
 * timeouts of 15000 ms and exactly one logging interceptor. It also checks that the shared
 * gsonConverter turns relaxed JSON into a SmuleVideo.
 */
package com.dravanex.smuledownloader.service

import com.dravanex.smuledownloader.entity.SmuleVideo
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit

class RequestInterceptorTest {

    @Test
    fun okHttpClientHasBothTimeoutsAndTheLoggingInterceptor() {
        val client = createOkHttpClient(15)
        assertEquals(15000, client.connectTimeoutMillis())
        assertEquals(15000, client.readTimeoutMillis())
        assertTrue(client.interceptors().single() is HttpLoggingInterceptor)
    }

    @Test
    fun gsonConverterIsOneLenientInstance() {
        assertSame(gsonConverter, gsonConverter)
        val retrofit = Retrofit.Builder().baseUrl("https://www.smule.com/").addConverterFactory(gsonConverter).build()
        val converter = gsonConverter.responseBodyConverter(SmuleVideo::class.java, arrayOf(), retrofit)!!
        // The body has unquoted names and single-quoted strings, which a strict Gson reader
        // rejects. A successful parse therefore shows the converter reads leniently.
        val video = converter.convert(ResponseBody.create(null, "{performance: {title: 'Song <One>'}}")) as SmuleVideo
        assertEquals("Song <One>", video.performance.title)
    }
}
