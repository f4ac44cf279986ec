/*
 * Carries one downloadable media item between Android components as a Parcelable. The parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.dravanex.smuledownloader.entity

import android.os.Parcel
import android.os.Parcelable

class DownloadObject(
    var title: String,
    var name: String,
    var width: Int,
    var height: Int,
    var url: String,
    var type: Int
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly. The strings come from non-null properties,
     * so the !! checks hold for parcels this class wrote.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(url)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static CREATOR field to rebuild instances, and naming the companion
     * object CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<DownloadObject> {
        override fun createFromParcel(parcel: Parcel): DownloadObject {
            return DownloadObject(parcel)
        }

        override fun newArray(size: Int): Array<DownloadObject?> {
            return arrayOfNulls(size)
        }
    }
}
