/*
 * Holds the Performance that Gson fills from the JSON key "performance".
 */
package com.dravanex.smuledownloader.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SmuleVideo(
    @SerializedName("performance")
    var performance: Performance
) : Serializable
