/*
 * activeNetworkInfo is null when there is no default network, and that case counts as offline.
 */
package com.dravanex.smuledownloader.util

import android.content.Context
import android.net.ConnectivityManager

object InternetConnection {

    /**
     * True when the device has an active network that is connected.
     */
    fun checkConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
