/*
 * Shows the download screen as the activity's whole content: on first creation it puts a new
 * DownloadFragment into android.R.id.content, the activity's root content view.
 */
package com.dravanex.smuledownloader

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dravanex.smuledownloader.fragment.DownloadFragment

/**
 * The launcher, and the target of shared text: it only hosts DownloadFragment, which reads the
 * shared link from this activity's intent.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace swaps out whatever the content view holds, and commit is asynchronous, so
            // the fragment is attached on a later pass of the main looper.
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, DownloadFragment.newInstance())
                    .commit()
        }
    }
}
