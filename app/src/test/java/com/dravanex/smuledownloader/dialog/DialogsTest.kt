/*
 * Checks the two dialogs on their own, outside the download flow. It covers InfoDialog's labelled
 * fields, thumbnail, banner and close button, RemoveAdsDialog's three buttons and their callbacks,
 * and whether the remove-ads setting takes the ads off the download screen and the info dialog.
 */
package com.dravanex.smuledownloader.dialog

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.dravanex.smuledownloader.MainActivity
import com.dravanex.smuledownloader.TestSite
import com.dravanex.smuledownloader.TestSite.KEY
import com.dravanex.smuledownloader.TestSite.waitFor
import com.dravanex.smuledownloader.entity.History
import com.dravanex.smuledownloader.fragment.DownloadFragment
import com.dravanex.smuledownloader.util.SettingUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, built before
     * the test body runs.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val history = History("Song One", "Sung by me", 2, "https://www.smule.com/p/$KEY", "song",
            1000, "https://www.smule.com/media/$KEY/cover.png", "content://media/external/audio/media/1")

    @Test
    fun infoDialogShowsTheHistoryWithThumbnailAndBanner() {
        // The thumbnail is fetched from the cover URL on the local site, so the site must be
        // running.
        TestSite.start()
        val dialog = InfoDialog(activity, history)
        dialog.show()
        assertEquals("Title : Song One", dialog.titleTextView.text.toString())
        assertEquals("Description : Sung by me", dialog.descriptionTextView.text.toString())
        assertEquals("Link : https://www.smule.com/p/$KEY", dialog.webLinkTv.text.toString())
        // Exactly one StyleSpan covers the first five characters, the label Title, and it must be
        // bold; single fails on zero spans or on several.
        val label = (dialog.titleTextView.text as Spanned).getSpans(0, 5, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, label.style)
        assertEquals(View.VISIBLE, dialog.adView.visibility)
        // The image arrives asynchronously, so waitFor pumps the main looper until it is set.
        waitFor { dialog.thumbnail.drawable != null }
        dialog.closeImageView.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun removeAdsDialogDismissesAndCallsTheEvent() {
        val events = mutableListOf<String>()
        val removeEvent = object : RemoveAdsDialog.RemoveEvent {
            override fun removeCompletely() {
                events.add("completely")
            }

            override fun removeTemporary() {
                events.add("temporary")
            }
        }
        // Each button gets a fresh dialog. The close button reports nothing, so only two events
        // are recorded, in click order.
        val clicks = listOf<(RemoveAdsDialog) -> View>({ it.closeImageView }, { it.removeCompletelyButton }, { it.removeTenButton })
        for (click in clicks) {
            val dialog = RemoveAdsDialog(activity, removeEvent)
            dialog.show()
            click(dialog).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("completely", "temporary"), events)
    }

    @Test
    fun removedAdsShowNoInterstitialNoNativeAdAndNoBanner() {
        SettingUtils.isRemoveAds = true
        // The field's activity was built before the setting changed, so a new activity is needed
        // for the fragment to see removed ads when it is created.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as DownloadFragment
        // There is no interstitial object at all, and nothing is put in the native ad frame.
        assertNull(fragment.mInterstitialAd)
        assertEquals(0, fragment.ad_frame.childCount)
        val dialog = InfoDialog(activity, history)
        dialog.show()
        assertEquals(View.GONE, dialog.adView.visibility)
    }
}
