package com.dravanex.smuledownloader.entity

import java.io.Serializable

data class History(
    var title: String,
    var description: String,
    var type: Int,
    var web_url: String,
    var song_url: String,
    var downloadTime: Long,
    var thumbnail: String,
    var path: String
) : Serializable {
    /**
     * id sits outside the constructor, so equals, hashCode and copy ignore it, and it starts at
     * zero.
     */
    var id: Int=0
}
