/*
 * Carries the state of one download, failure and completion flags, progress, size text and file
 * path, so it can be passed between Android components as a Parcelable. writeToParcel flattens the
 * fields into a Parcel, and Creator rebuilds an object by reading them back in the same order.
 */
package com.dravanex.smuledownloader.entity

import android.os.Parcel
import android.os.Parcelable

class ResultDownload(var fail: Boolean,
                     var complete: Boolean,
                     var progress: Int,
                     var currentDownloadSize: String,
                     var path: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as ints 1 or 0, and createFromParcel treats any nonzero value as
        // true.
        parcel.writeInt(if (fail) 1 else 0)
        parcel.writeInt(if (complete) 1 else 0)
        parcel.writeInt(progress)
        parcel.writeString(currentDownloadSize)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ResultDownload> {
        override fun createFromParcel(parcel: Parcel): ResultDownload {
            // The reads must mirror writeToParcel's order: fail, complete, progress, size, path.
            // The !! throws if either string comes back null.
            return ResultDownload(parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ResultDownload?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultDownload> = Creator()
    }

}
