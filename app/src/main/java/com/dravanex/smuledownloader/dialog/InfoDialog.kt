/*
 * Shows a popup with the details of one History entry. It holds a banner ad unless SettingUtils
 * says ads are removed, a thumbnail, and title, description and link lines, each rendered as a
 * bold label followed by the value. onCreate sets the layout and a transparent window background,
 * initializes the Mobile Ads SDK, and only then calls initViews. That order matters because
 * findViewById needs the content view set first. The close icon dismisses the dialog, and the ad
 * listener does nothing but log.
 */
package com.dravanex.smuledownloader.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.dravanex.smuledownloader.R
import com.dravanex.smuledownloader.entity.History
import com.dravanex.smuledownloader.util.SettingUtils

/**
 * history is fixed at construction and read only in initViews, so changing it after the dialog is
 * created has no effect on what is shown.
 */
class InfoDialog(context: Context,val history: History) : Dialog(context) {

    companion object {
        const val TAG = "InfoDialog"
    }

    lateinit var adView: AdView
    lateinit var closeImageView: ImageView
    lateinit var thumbnail : ImageView
    lateinit var titleTextView: TextView
    lateinit var descriptionTextView: TextView
    lateinit var webLinkTv: TextView
    lateinit var trackedLinkTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_info)
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Runs on each onCreate, before initViews issues any ad request.
        MobileAds.initialize(context)

        initViews()
    }

    fun initViews() {
        adView = findViewById(R.id.adView)
        closeImageView = findViewById(R.id.close)
        thumbnail = findViewById(R.id.thumbnail)
        titleTextView = findViewById(R.id.title)
        descriptionTextView = findViewById(R.id.description)
        webLinkTv = findViewById(R.id.smule_link)
        trackedLinkTv = findViewById(R.id.tracked_link)

        closeImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        // When ads are removed, the view is set to GONE, so it takes no layout space.
        if (!SettingUtils.isRemoveAds) {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // The listener is attached after loadAd starts. Its callbacks only write debug logs,
            // so nothing else depends on them.
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d(TAG, "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d(TAG, "onAdFailedToLoad : $errorCode")
                }

                override fun onAdOpened() {
                    Log.d(TAG, "onAdOpened")
                }

                override fun onAdClicked() {
                    Log.d(TAG, "onAdClicked")
                }

                override fun onAdLeftApplication() {
                    Log.d(TAG, "onAdLeftApplication")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed")
                }
            }
        } else {
            adView.visibility = View.GONE
        }

        // Type 2 entries show their remote thumbnail, others the downloaded file
        if (history.type == ChooseDownloadDialog.SOUND) {
            Glide.with(context).load(history.thumbnail).into(thumbnail)
        } else {
            Glide.with(context).load(history.path).into(thumbnail)
        }
        titleTextView.text = getHtml(R.string.title, history.title)
        descriptionTextView.text = getHtml(R.string.description, history.description)
        webLinkTv.text = getHtml(R.string.link, history.web_url)
    }

    /**
     * Wraps the resource label in bold tags and appends the data after " : " without escaping it,
     * so any markup in the data is interpreted too. For a label "Title" and data "Song", the
     * result is bold "Title" followed by " : Song".
     */
    fun getHtml(stringId: Int, data: String): Spanned {
        return Html.fromHtml("<b>${context.getString(stringId)}</b> : $data")
    }
}
