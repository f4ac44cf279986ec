/*
 * Writes each of three Parcelable entities into a Parcel and reads it back through its CREATOR,
 * checking that every field survives. Fields are compared as lists, so one assertion covers a
 * whole object and shows all of its fields on failure.
 */
package com.dravanex.smuledownloader.entity

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {

    private fun <T> roundTrip(value: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds to the start; otherwise the read would begin after the written data.
        parcel.setDataPosition(0)
        // also recycles the parcel after the object is built, which returns it to the pool.
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun downloadObjectSmuleObjectAndResultDownloadSurviveAParcel() {
        val download = roundTrip(DownloadObject("title", "name", 640, 360, "https://x/v.mp4", 1), DownloadObject.CREATOR)
        assertEquals(listOf("title", "name", 640, 360, "https://x/v.mp4", 1),
                listOf(download.title, download.name, download.width, download.height, download.url, download.type))

        // The MUSIC constant must come back as type 2.
        val smule = roundTrip(SmuleObject("title", "name", 640, 360, "https://x/a.m4a", SmuleObject.MUSIC), SmuleObject.CREATOR)
        assertEquals(listOf("title", "name", 640, 360, "https://x/a.m4a", 2),
                listOf(smule.title, smule.name, smule.width, smule.height, smule.url, smule.type))

        val result = roundTrip(ResultDownload(false, true, 42, "1 MB / 2 MB", "content://m/1"), ResultDownload.CREATOR)
        assertEquals(listOf(false, true, 42, "1 MB / 2 MB", "content://m/1"),
                listOf(result.fail, result.complete, result.progress, result.currentDownloadSize, result.path))
    }
}
