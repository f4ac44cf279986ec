/*
 * Runs once per process, before any activity or service is created, so SettingUtils is ready for
 * every later reader.
 */
package com.dravanex.smuledownloader

import android.app.Application
import com.dravanex.smuledownloader.util.SettingUtils

/**
 * Opens the settings store before any screen or the download service reads it.
 */
class SmuleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SettingUtils.init(this)
    }
}
