/*
 * Builds the fallback download path; it only joins strings and never creates the folder on disk.
 */
package com.dravanex.smuledownloader.util

import android.os.Environment
import java.io.File

object StringUtils {

    /**
     * The download folder used before Android 10 when none is set: SmuleDownloader in the public
     * Downloads folder.
     */
    fun defaultFolder(): String {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .absolutePath + File.separator + "SmuleDownloader"
    }
}
