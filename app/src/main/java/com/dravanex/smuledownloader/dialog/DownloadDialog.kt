/*
 * Shows a non-cancelable progress dialog for one download. It reads a DownloadObject from its
 * arguments and starts DownloadVideoService with the item's url, type and title once its view is
 * built. It then listens on a local broadcast for updates. Each update either moves the arc
 * progress and status text, or, when flagged complete or fail, dismisses the dialog and reports to
 * the DownloadImpl callback. The receiver lives from onCreate to onDestroy, and the cancel button
 * stops the service and closes the dialog.
 */
package com.dravanex.smuledownloader.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.github.lzyzsd.circleprogress.ArcProgress
import com.google.android.material.button.MaterialButton
import com.dravanex.smuledownloader.R
import com.dravanex.smuledownloader.entity.DownloadObject
import com.dravanex.smuledownloader.service.DownloadVideoService

class DownloadDialog : DialogFragment() {

    lateinit var currentDownloadTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var progressBar: ArcProgress
    lateinit var cancelButton: MaterialButton
    lateinit var downloadObject: DownloadObject
    lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Set only through setDownloadImp. onReceive reads it without a check on complete or fail, so
     * it must be assigned before either broadcast arrives, or the lateinit access throws.
     */
    lateinit var downloadImpl: DownloadImpl

    interface DownloadImpl {
        fun downloadFinish(path: String)
        fun downloadError()
    }

    fun setDownloadImp(mDownloadImpl: DownloadImpl) {
        downloadImpl = mDownloadImpl
    }

    companion object {
        const val TAG = "DownloadDialog"
        const val BROADCAST_UPDATE_PROGRESS = "update_progress"
        /**
         * Stores the item under the key "smule", the same key onCreate reads it back from. Passing
         * it as an argument lets the framework hand it back when it recreates the fragment.
         */
        fun newInstance(downloadObject: DownloadObject): DownloadDialog {
            val downloadDialog = DownloadDialog()
            val args = Bundle()
            args.putParcelable("smule", downloadObject)
            downloadDialog.setArguments(args)
            return downloadDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, downloadObject stays uninitialized, and initViews then throws when it
        // reads the title.
        if (arguments != null) {
            downloadObject = arguments!!.getParcelable("smule")!!
        }
        // Receives progress, completion and failure updates from the download service
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BROADCAST_UPDATE_PROGRESS -> {
                        // complete is tested before fail, so an intent carrying both flags counts
                        // as success. The dialog is dismissed first, then the "path" extra, which
                        // must be present, goes to the callback.
                        if (intent.getBooleanExtra("complete", false)) {
                            dismissAllowingStateLoss()
                            downloadImpl.downloadFinish(intent.getStringExtra("path")!!)
                        } else if (intent.getBooleanExtra("fail", false)) {
                            dismissAllowingStateLoss()
                            downloadImpl.downloadError()
                        } else {
                            // Plain updates land here. A missing "progress" extra sets the arc to
                            // 0, and a missing "currentDownload" sets the text to null.
                            progressBar.setProgress(intent.getIntExtra("progress", 0))
                            currentDownloadTextView.setText(intent.getStringExtra("currentDownload"))
                        }
                    }
                }
            }
        }
        // The filter admits only the update_progress action, which is also the only case onReceive
        // handles.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(broadcastReceiver, IntentFilter(BROADCAST_UPDATE_PROGRESS))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps can't close the dialog, so only the cancel button or a
        // complete or fail broadcast dismisses it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_download, container, false)
        initViews(view)
        return view
    }

    fun initViews(view: View) {
        currentDownloadTextView = view.findViewById(R.id.currentDownload)
        progressBar = view.findViewById(R.id.progress)
        titleTextView = view.findViewById(R.id.title)
        cancelButton = view.findViewById(R.id.cancel)
        // stopService matches the service by component, so a bare Intent with no extras stops it.
        // Neither callback method runs on cancel.
        cancelButton.setOnClickListener({
            val downloadVideoService = Intent(context!!, DownloadVideoService::class.java)
            context!!.stopService(downloadVideoService)
            dismiss()
        })
        titleTextView.text = downloadObject.title

        // The service is started each time the view is created, so a recreated view sends another
        // start request with the same extras.
        val downloadVideoService = Intent(context!!, DownloadVideoService::class.java)
        downloadVideoService.putExtra("link", downloadObject.url)
        downloadVideoService.putExtra("type", downloadObject.type)
        downloadVideoService.putExtra("title", downloadObject.title)
        context!!.startService(downloadVideoService)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so updates stop reaching a destroyed fragment.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(broadcastReceiver)
    }
}
