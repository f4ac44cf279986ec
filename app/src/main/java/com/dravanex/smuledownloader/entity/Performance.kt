/*
 * Gson maps a performance JSON object onto this class, with each field bound to its snake_case
 * key. Every field is nullable and defaults to null, so missing keys stay null. Serializable lets
 * it travel in Intent extras.
 */
package com.dravanex.smuledownloader.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Performance(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("created_at")
    var created_at: String? = null,
    @SerializedName("song_id")
    var song_id: String? = null,
    @SerializedName("media_url")
    var media_url: String? = null,
    @SerializedName("video_media_url")
    var video_media_url: String? = null,
    @SerializedName("video_media_mp4_url")
    var video_media_mp4_url: String? = null,
    @SerializedName("cover_url")
    var cover_url: String? = null,
    @SerializedName("song_info_url")
    var song_info_url: String? = null,
    @SerializedName("web_url")
    var web_url: String? = null
) : Serializable
