/*
 * Keeps two settings in a private preferences file. Each property reads the stored value on every
 * get and writes it through an editor on every set, with no cached copy.
 */
package com.dravanex.smuledownloader.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in its SharedPreferences so they last. init must run first; the
 * application does it at start.
 */
object SettingUtils {

    private const val PREFERENCES = "settings"
    private const val KEY_REMOVE_ADS = "remove_ads"
    private const val KEY_FOLDER = "folder"

    /**
     * Reading either property before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a set already sees the new value.
     */
    var isRemoveAds: Boolean
        get() = preferences.getBoolean(KEY_REMOVE_ADS, false)
        set(value) = preferences.edit().putBoolean(KEY_REMOVE_ADS, value).apply()

    /**
     * The download folder used before Android 10; empty until one is set.
     */
    var folder: String
        get() = preferences.getString(KEY_FOLDER, "")!!
        set(value) = preferences.edit().putString(KEY_FOLDER, value).apply()
}
