/*
 * Reads the first clipboard item as text, and gives an empty string instead of null so that
 * callers can test the result with isEmpty.
 */
package com.dravanex.smuledownloader.util

import android.content.ClipboardManager
import android.content.Context

object ClipUtil {

    /**
     * The text of the clipboard's first item, or "" when the clipboard holds none.
     */
    fun getClip(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        if (clip == null || clip.itemCount == 0)
            return ""
        // coerceToText also turns a URI or intent item into text; a null from it maps to the empty
        // string too.
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
