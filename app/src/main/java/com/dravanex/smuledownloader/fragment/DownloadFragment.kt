/*
 * Turns a link into a downloadable media file. The link comes from a shared text intent, the
 * clipboard or the text field. isSmuleLink normalises it, crawlUrl fetches the video details with
 * Retrofit and RxJava, and the result opens ChooseDownloadDialog. The user's choice comes back
 * through download, which builds a DownloadObject and a History record and opens DownloadDialog.
 * When that dialog calls downloadFinish, the history is saved with the file path, the file is
 * passed to the media scanner and an interstitial ad may show. mSmuleVideo and history carry state
 * between these steps, and native and interstitial ads load only when ads are not removed.
 */
package com.dravanex.smuledownloader.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.dravanex.smuledownloader.R
import com.dravanex.smuledownloader.dialog.ChooseDownloadDialog
import com.dravanex.smuledownloader.dialog.DownloadDialog
import com.dravanex.smuledownloader.entity.DownloadObject
import com.dravanex.smuledownloader.entity.History
import com.dravanex.smuledownloader.entity.SmuleVideo
import com.dravanex.smuledownloader.service.ApiService
import com.dravanex.smuledownloader.util.ClipUtil
import com.dravanex.smuledownloader.util.InternetConnection
import com.dravanex.smuledownloader.util.SettingUtils
import com.dravanex.smuledownloader.viewmodel.HistoryViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URLEncoder
import java.net.UnknownHostException

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ChooseDownloadDialog calls back into download(type, video), and DownloadDialog calls
 * downloadError or downloadFinish; each time one of these dialogs is shown, the fragment registers
 * itself again with setDownloadImp.
 */
class DownloadFragment : Fragment(), View.OnClickListener, ChooseDownloadDialog.DownloadImp,
        DownloadDialog.DownloadImpl {

    lateinit var broadcastReceiver: BroadcastReceiver
    lateinit var progressDialog: ProgressDialog
    lateinit var urlEditText: TextInputEditText
    lateinit var pasteButton: Button
    lateinit var downloadButton: Button
    /**
     * Created in onCreate and cleared in onDestroyView; crawlUrl only subscribes while this is
     * non-null.
     */
    var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Holds a fetched video until its chooser dialog is shown; handleResponse sets it, the code
     * that shows the dialog clears it, and handleError also clears it.
     */
    var mSmuleVideo: SmuleVideo? = null
    lateinit var historyViewModel: HistoryViewModel
    /**
     * Built in download without a file path; downloadFinish fills in the path and saves it.
     */
    var history: History? = null
    var smule_link = ""
    var downloadDialog: DownloadDialog? = null
    var mInterstitialAd: InterstitialAd? = null
    var downloadObject: DownloadObject? = null
    /**
     * Stores the type last chosen in download.
     */
    var typeDownload = 0
    var chooseDownloadDialog: ChooseDownloadDialog? = null
    /**
     * True from onResume until onStop; handleResponse shows the chooser only while this is true,
     * otherwise onResume shows the parked video.
     */
    var active = false

    /**
     * The native ad currently on screen; it is destroyed when a new one replaces it and in
     * onDestroy.
     */
    var currentNativeAd: UnifiedNativeAd? = null
    lateinit var ad_frame: FrameLayout

    companion object {
        const val TAG = "DownloadFragment"
        const val TAG_CHOOSE_DIALOG = "choose_dialog"
        const val TAG_DOWNLOAD_DIALOG = "download_dialog"
        fun newInstance(): DownloadFragment {
            return DownloadFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCompositeDisposable = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so every fragment of the same activity that asks this way gets
        // the same HistoryViewModel instance.
        historyViewModel = ViewModelProviders.of(activity!!).get(HistoryViewModel::class.java)
        // The dialog cannot be cancelled by the user; crawlUrl shows it, and handleResponse,
        // handleError or crawlUrl's rejected-link branch dismisses it.
        progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(getString(R.string.processing_link))

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        active = true
        // A response that arrived while the fragment was stopped is shown here, once the fragment
        // is visible again.
        if (mSmuleVideo != null) {
            Log.d(TAG, "Show choose download onResume()")
            // Reuses a chooser already registered under the tag, for example one restored with the
            // activity, and gives it the new video instead of adding a second dialog.
            chooseDownloadDialog = fragmentManager!!.findFragmentByTag(TAG_CHOOSE_DIALOG) as ChooseDownloadDialog?
            if (chooseDownloadDialog == null) {
                chooseDownloadDialog = ChooseDownloadDialog.newInstance(mSmuleVideo!!)
            } else {
                chooseDownloadDialog!!.setVideo(mSmuleVideo!!)
            }
            chooseDownloadDialog!!.setDownloadImp(this)
            chooseDownloadDialog!!.show(fragmentManager!!, TAG_CHOOSE_DIALOG)
            // Cleared so that a later resume does not show the same video again.
            mSmuleVideo = null
        }
    }

    override fun onStop() {
        super.onStop()
        active = false
    }

    override fun onDestroy() {
        if (currentNativeAd != null) {
            currentNativeAd!!.destroy()
        }
        super.onDestroy()
        if (progressDialog != null) {
            if (progressDialog.isShowing)
                progressDialog.cancel()
        }
    }

    fun initViews(view: View) {
        ad_frame = view.findViewById<FrameLayout>(R.id.ad_frame)
        urlEditText = view.findViewById<TextInputEditText>(R.id.url)
        pasteButton = view.findViewById<Button>(R.id.paste)
        downloadButton = view.findViewById<Button>(R.id.download)
        pasteButton.setOnClickListener(this)
        downloadButton.setOnClickListener(this)
        // Handles text shared to the activity, which arrives as EXTRA_TEXT.
        if (activity!!.intent != null &&
                activity!!.intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            smule_link = activity!!.intent.getStringExtra(Intent.EXTRA_TEXT)!!
            if (smule_link.isNotEmpty()) {
                smule_link = isSmuleLink(smule_link)
                // Overwrites the extra with an empty string. When the view is created again, the
                // isNotEmpty check above then skips it, so the same shared link is not fetched
                // twice.
                activity!!.intent.putExtra(Intent.EXTRA_TEXT, "")
                if (smule_link.isNotEmpty()) {
                    if (InternetConnection.checkConnection(context!!)) {
                        crawlUrl(smule_link)
                    } else
                        Toast.makeText(context!!, R.string.error_internet, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context!!, R.string.error_link, Toast.LENGTH_SHORT).show()
                }
                // Reset so that the field's contents, not this shared link, drive the next action.
                smule_link = ""
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ads are set up only when SettingUtils.isRemoveAds is false; otherwise mInterstitialAd
        // stays null and downloadFinish skips the ad.
        if (!SettingUtils.isRemoveAds) {
            mInterstitialAd = InterstitialAd(context!!)
            mInterstitialAd!!.adUnitId = getString(R.string.interstitial_id)
            mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            // Loads a new ad each time one is closed, so a later downloadFinish can find a loaded
            // ad.
            mInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                }
            }
            refreshAd()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending requests so a late reply does not reach the handlers after the
        // view is gone; unlike dispose, it leaves the container usable for later additions.
        if (mCompositeDisposable != null)
            mCompositeDisposable!!.clear()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Paste only fills the field; the download button does the checking.
            R.id.paste -> {
                smule_link = ClipUtil.getClip(context!!)
                if (smule_link.isEmpty()) {
                    Toast.makeText(context!!, R.string.not_found_link, Toast.LENGTH_SHORT).show()
                } else {
                    urlEditText.setText(smule_link)
                    Toast.makeText(context!!, R.string.paste_link, Toast.LENGTH_SHORT).show()
                }
            }

            // Runs the same steps as the shared-link path in initViews: normalise the link, check
            // the connection, then fetch.
            R.id.download -> {
                if (urlEditText.text.toString().isEmpty()) {
                    Toast.makeText(context!!, R.string.please_enter_link, Toast.LENGTH_SHORT).show()
                } else {
                    smule_link = urlEditText.text.toString()
                    smule_link = isSmuleLink(smule_link)
                    if (smule_link.isNotEmpty()) {
                        if (InternetConnection.checkConnection(context!!)) {
                            crawlUrl(smule_link)
                        } else
                            Toast.makeText(context!!, R.string.error_internet, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context!!, R.string.error_link, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Requests one native ad; when it loads, it is inflated into ad_unified and replaces whatever
     * ad_frame held.
     */
    private fun refreshAd() {

        val builder = AdLoader.Builder(context!!, getString(R.string.native_id))

        builder.forUnifiedNativeAd { unifiedNativeAd ->
            Log.d(TAG, "forUnifiedNativeAd")
            // The load callback can arrive after the fragment has left its context, so inflation
            // is skipped in that case.
            if (context != null) {
                val inflater = context!!.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

                if (inflater != null) {
                    val adView = inflater.inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                    populateUnifiedNativeAdView(unifiedNativeAd, adView)
                    ad_frame.removeAllViews()
                    ad_frame.addView(adView)
                }
            }
        }

        // Video ads start muted.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()

        builder.withNativeAdOptions(adOptions)

        // Failures are only logged, so ad_frame keeps any earlier ad.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(TAG, "onAdFailedToLoad(), errorCode = ${errorCode}")
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun isSmuleLink(smule_link: String): String {
        var cleanLink = ""
        if (smule_link.contains("smule.com")) {
            cleanLink = smule_link.substring(smule_link.indexOf("smule.com"))
            cleanLink = "https://$cleanLink"
        }
        if (cleanLink.contains(" ")) {
            cleanLink = cleanLink.substring(0, cleanLink.indexOf(" "))
        }
        return cleanLink
    }

    /**
     * Destroys the previous ad before keeping the new one, binds every asset view, then hides the
     * views whose assets are null.
     */
    fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        if (currentNativeAd != null) {
            currentNativeAd!!.destroy()
        }
        currentNativeAd = nativeAd

        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline
        adView.mediaView.setMediaContent(nativeAd.mediaContent)

        if (nativeAd.body == null) {
            // INVISIBLE keeps the view's space in the layout; only the icon uses GONE and gives up
            // its space.
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // Get the video controller for the ad.
        val videoController = nativeAd.videoController

        // Lifecycle callbacks are attached only to ads that carry video, and they only log when
        // playback ends.
        if (videoController.hasVideoContent()) {

            // The VideoController will call methods on this object when events occur in the video
            // lifecycle.
            videoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                    Log.d(TAG, "onVideoEnd()")
                }
            }
        }
    }

    /**
     * Shows the progress dialog, takes the key from the end of the link and asks ApiService for
     * that key's JSON description. For example, a link ending in "/p/123_456" gives the key
     * "123_456". A link ending in '/' gives an empty key.
     */
    @SuppressLint("CheckResult")
    fun crawlUrl(smule_link: String) {

        if (progressDialog == null && progressDialog.isShowing)
            progressDialog.dismiss()
        progressDialog.show()
        // Only the part after the last '/' is sent. A link without any '/' is rejected below.
        if (smule_link.lastIndexOf("/") != -1) {
            val key = smule_link.substring(smule_link.lastIndexOf("/") + 1)

            val lookupUrl = "https://www.smule.com/p/$key/facebook_json"

            // A new Retrofit service is built on every call. Gson turns the JSON reply into
            // SmuleVideo, and the RxJava2 adapter lets the call return a stream whose result
            // reaches handleResponse or handleError.
            val retrofit = Retrofit.Builder().baseUrl("http://www.smule.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService::class.java)

            if (mCompositeDisposable != null) {
                // subscribeOn runs the request on the IO scheduler, and observeOn delivers results
                // on the main thread, where the handlers touch views. The subscription joins the
                // composite so onDestroyView can cancel it.
                mCompositeDisposable!!.add(retrofit.crawlUrl(lookupUrl)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleResponse, this::handleError)
                )
            }
        } else {
            // The dialog was shown above, so it is dismissed on this path too.
            progressDialog.dismiss()
            Toast.makeText(context, R.string.error_link, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Either opens the chooser right away or, while the fragment is stopped, parks the video in
     * mSmuleVideo for onResume.
     */
    private fun handleResponse(smuleVideo: SmuleVideo) {

        Log.d(TAG, "handleResponse()")
        progressDialog.dismiss()

        if (smuleVideo != null) {
            mSmuleVideo = smuleVideo
            if (active) {
                Log.d(TAG, "Show choose download")
                // Same reuse-by-tag logic as onResume, so at most one chooser is registered under
                // TAG_CHOOSE_DIALOG.
                chooseDownloadDialog = fragmentManager!!.findFragmentByTag(TAG_CHOOSE_DIALOG) as ChooseDownloadDialog?
                if (chooseDownloadDialog == null) {
                    chooseDownloadDialog = ChooseDownloadDialog.newInstance(smuleVideo)
                } else {
                    chooseDownloadDialog!!.setVideo(mSmuleVideo!!)
                }
                chooseDownloadDialog!!.setDownloadImp(this)
                chooseDownloadDialog!!.show(fragmentManager!!, TAG_CHOOSE_DIALOG)
                mSmuleVideo = null
            } else {
                Log.d(TAG, "Not active, wait on screen to show dialog")
            }
        } else {
            Toast.makeText(context, R.string.processing_link_error, Toast.LENGTH_SHORT).show()
        }

    }

    private fun handleError(error: Throwable) {

        Log.d(TAG, "handleError() : ${error.toString()}")
        // Drops any parked video so onResume does not show a stale result after a failure.
        mSmuleVideo = null
        progressDialog.dismiss()

        // An unresolvable host is reported as a connection problem; every other error gets the
        // general failure message.
        if (error is UnknownHostException) {
            Toast.makeText(context!!, R.string.error_internet, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, R.string.crawl_fail, Toast.LENGTH_SHORT).show()
        }
        Log.d(TAG, "Error : $error")
    }

    /**
     * Called by the chooser with the selected type. It builds the download request and history
     * entry, then hands the request to DownloadDialog.
     */
    override fun download(type: Int, videoDownload: SmuleVideo) {

        // Checked first, so with no connection neither objects nor dialogs are created.
        if (!InternetConnection.checkConnection(context!!)) {
            Toast.makeText(context, R.string.error_internet, Toast.LENGTH_SHORT).show()
            return
        }

        // Missing text fields get defaults before DownloadObject and History are built, so the !!
        // on title, message and song_info_url there cannot fail.
        if (videoDownload.performance.title == null)
            videoDownload.performance.title = getString(R.string.no_title)
        if (videoDownload.performance.message == null)
            videoDownload.performance.message = getString(R.string.no_description)
        if (videoDownload.performance.song_info_url == null)
            videoDownload.performance.song_info_url = ""
        // The url here is empty and the type is VIDEO; both are replaced in the type branch below.
        downloadObject = DownloadObject(videoDownload.performance.title!!,
                videoDownload.performance.title!!, 0, 0, "", ChooseDownloadDialog.VIDEO)

        history = null

        typeDownload = type

        // web_url and song_info_url are joined to the site root; an empty song_info_url leaves
        // just the root. The empty last argument is the path, which downloadFinish fills in.
        history = History(videoDownload.performance.title!!,
                videoDownload.performance.message!!,
                type,
                "https://www.smule.com" + videoDownload.performance.web_url!!,
                "https://www.smule.com" + videoDownload.performance.song_info_url!!,
                System.currentTimeMillis(),
                videoDownload.performance.cover_url!!, "")

        if (type == ChooseDownloadDialog.VIDEO) {
            // The media address is percent-encoded as UTF-8 and passed as a query value of the
            // site's redirect path; for example, ':' becomes %3A, '/' becomes %2F and a space
            // becomes '+'.
            downloadObject!!.url = "https://www.smule.com/redir?e=1&url=" +
                    URLEncoder.encode(videoDownload.performance.video_media_mp4_url!!, "UTF-8")
            downloadObject!!.type = ChooseDownloadDialog.VIDEO
        } else if (type == ChooseDownloadDialog.SOUND) {
            downloadObject!!.url = "https://www.smule.com/redir?e=1&url=" +
                    URLEncoder.encode(videoDownload.performance.media_url!!, "UTF-8")
            downloadObject!!.type = ChooseDownloadDialog.SOUND
        } else {
            downloadObject!!.url = videoDownload.performance.cover_url!!
            downloadObject!!.type = ChooseDownloadDialog.IMAGE
        }

        // If a download dialog is already registered under the tag, that instance is shown again
        // instead of a new one.
        downloadDialog = fragmentManager!!.findFragmentByTag(TAG_DOWNLOAD_DIALOG) as DownloadDialog?
        if (downloadDialog == null) {
            downloadDialog = DownloadDialog.newInstance(downloadObject!!)
        }
        downloadDialog!!.setDownloadImp(this)
        downloadDialog!!.show(fragmentManager!!, TAG_DOWNLOAD_DIALOG)
        // The dialog now holds the request, so the fragment's reference is dropped.
        downloadObject = null

    }

    /**
     * Posted to the UI thread so the dialog can report a failure from any thread.
     */
    override fun downloadError() {
        activity!!.runOnUiThread {
            Toast.makeText(context!!, R.string.download_fail, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Saves the pending history with the final file path, asks the media scanner to index the file
     * and then tries the interstitial ad. Without a pending history, only the toast and the ad
     * attempt happen.
     */
    override fun downloadFinish(path: String) {
        activity!!.runOnUiThread {
            Toast.makeText(context!!, R.string.download_successful, Toast.LENGTH_SHORT).show()
        }
        if (history != null && historyViewModel != null) {
            history!!.path = path
            if (historyViewModel == null) {
                historyViewModel = ViewModelProviders.of(activity!!).get(HistoryViewModel::class.java)
            }
            historyViewModel.insert(history!!)
            galleryAddPic(history!!.path)
        }
        // An ad is shown only if one has finished loading; the listener from onViewCreated reloads
        // it after it closes.
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        } else {
            Log.d(TAG, "InterstitialAd is not load")
        }
    }

    /**
     * Broadcasts a media-scan request for the file so gallery apps can list it. Any exception is
     * only logged, and nothing is sent once the fragment has no context.
     */
    private fun galleryAddPic(path: String) {
        try {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val f = File(path)
            val contentUri = Uri.fromFile(f)
            mediaScanIntent.data = contentUri
            if (context != null)
                context!!.sendBroadcast(mediaScanIntent)
        } catch (e: Exception) {
            Log.d(TAG, "galleryAddPic() error : " + e.toString())
        }
    }
}
