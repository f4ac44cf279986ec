/*
 * A Room table row that records one download. The downloadTime field is stored in the column
 * "date".
 */
package com.dravanex.smuledownloader.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class History(
    var title: String,
    var description: String,
    var type: Int,
    var web_url: String,
    var song_url: String,
    @ColumnInfo(name = "date")
    var downloadTime: Long,
    var thumbnail: String,
    var path: String
) : Serializable {
    /**
     * Room assigns the id on insert, and 0 marks a row not yet saved.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int=0
}
