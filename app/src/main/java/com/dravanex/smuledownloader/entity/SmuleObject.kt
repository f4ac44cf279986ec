/*
 * Describes one media item that can be downloaded: title, name, pixel width and height, source
 * url, and a type code meant to be VIDEO, MUSIC or IMAGE. The secondary constructor reads a Parcel
 * in exactly the order writeToParcel writes it, and Creator delegates to that constructor.
 */
package com.dravanex.smuledownloader.entity

import android.os.Parcel
import android.os.Parcelable

class SmuleObject(
        var title : String,
        var name : String,
        var width : Int,
        var height : Int,
        var url : String,
        var type : Int) : Parcelable {

    /**
     * Any null string read from the parcel makes !! throw a NullPointerException. Swapping the
     * read order would mix up title, name and url silently.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt()) {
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

    class Creator : Parcelable.Creator<SmuleObject> {
        override fun createFromParcel(parcel: Parcel): SmuleObject {
            return SmuleObject(parcel)
        }

        override fun newArray(size: Int): Array<SmuleObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * These are the codes stored in type, but nothing in the class rejects other ints.
         */
        const val VIDEO = 1;
        const val MUSIC = 2;
        const val IMAGE = 3;

        @JvmField
        val CREATOR: Parcelable.Creator<SmuleObject> = Creator()
    }


}
