/*
 * Stand-in for the Google Mobile Ads classes of com.google.android.gms.ads that the app calls. The
 * ad service is not rebuilt and nothing here uses the network: an ad "loads" at once, a banner is
 * a plain grey view, and an interstitial's show() does nothing visible.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdLeftApplication() {}
    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

/** A banner: a grey view that reports itself loaded once it is attached to a window. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {
        post { adListener?.onAdLoaded() }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        // The listener is called before loadAd returns, whereas the real SDK reports a load later
        // and asynchronously.
        adListener?.onAdLoaded()
    }

    /** Nothing is shown: the ad opens and, on the main thread's next turn, closes again. */
    fun show() {
        if (!isLoaded)
            return
        isLoaded = false
        adListener?.onAdOpened()
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}

class AdLoader private constructor(private val builder: Builder) {

    /** Hands the app one blank native ad at once. */
    fun loadAd(request: AdRequest) {
        builder.nativeAdListener?.invoke(UnifiedNativeAd())
    }

    class Builder(context: Context, adUnitId: String) {
        internal var nativeAdListener: ((UnifiedNativeAd) -> Unit)? = null

        fun forUnifiedNativeAd(listener: (UnifiedNativeAd) -> Unit) = apply { nativeAdListener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        /**
         * The listener is dropped, so unlike the real AdLoader no AdListener callback, such as a
         * failed load or a click, ever reaches it.
         */
        fun withAdListener(listener: AdListener) = this
        fun build() = AdLoader(this)
    }
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

/** A blank ad has no video, so no callback is ever made. */
class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent() = false

    open class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}
