/*
 * Stand-in for the native-ad classes of com.google.android.gms.ads.formats that the app calls. The
 * ad service is not rebuilt: a native ad here is blank (every asset null, no video), so the app
 * hides each of its asset views.
 */
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor() {
    class Builder {
        fun setVideoOptions(options: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

class UnifiedNativeAd {
    val headline: String? = null
    val body: String? = null
    val callToAction: String? = null
    val icon: Image? = null
    val price: String? = null
    val store: String? = null
    val starRating: Double? = null
    val advertiser: String? = null
    val mediaContent: Any? = null
    val videoController = VideoController()

    fun destroy() {}

    class Image(val drawable: Drawable)
}

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Ignored, so nothing is drawn, whereas the real MediaView displays the ad's image or video.
     */
    fun setMediaContent(mediaContent: Any?) {}
}

/** The frame that holds a native ad's views; it only keeps the views it is given. */
class UnifiedNativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    lateinit var mediaView: MediaView
    lateinit var headlineView: View
    lateinit var bodyView: View
    lateinit var callToActionView: View
    lateinit var iconView: View
    lateinit var priceView: View
    lateinit var starRatingView: View
    lateinit var storeView: View
    lateinit var advertiserView: View

    /**
     * Does nothing, whereas the real view registers the ad here for impression and click tracking.
     */
    fun setNativeAd(ad: UnifiedNativeAd) {}
}
