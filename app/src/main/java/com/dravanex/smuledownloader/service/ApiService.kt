/*
 * Declares two Retrofit GET calls that take absolute URLs. One is parsed into an Observable of
 * SmuleVideo, and the other returns the raw body, streamed rather than buffered.
 */
package com.dravanex.smuledownloader.service

import com.dravanex.smuledownloader.entity.SmuleVideo
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    fun crawlUrl(@Url url: String): Observable<SmuleVideo>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
