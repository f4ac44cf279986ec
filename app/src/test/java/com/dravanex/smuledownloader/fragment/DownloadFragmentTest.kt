/*
 * Exercises the download screen end to end under Robolectric. start builds MainActivity, with a
 * share intent when one is given, and finds its single DownloadFragment. Lookups go to the local
 * site, and dialogs are found by their fragment tags. Robolectric never runs the download service
 * by itself, so the tests start it by hand from the intent the dialog recorded. Background results
 * reach the screen only when the main looper is pumped, so every step that waits on the network or
 * the database goes through waitFor or an explicit idle.
 */
package com.dravanex.smuledownloader.fragment

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dravanex.smuledownloader.MainActivity
import com.dravanex.smuledownloader.R
import com.dravanex.smuledownloader.TestSite
import com.dravanex.smuledownloader.TestSite.KEY
import com.dravanex.smuledownloader.TestSite.KEY_SOUND_ONLY
import com.dravanex.smuledownloader.TestSite.LINK
import com.dravanex.smuledownloader.TestSite.waitFor
import com.dravanex.smuledownloader.database.SmuleDatabase
import com.dravanex.smuledownloader.dialog.ChooseDownloadDialog
import com.dravanex.smuledownloader.dialog.DownloadDialog
import com.dravanex.smuledownloader.entity.DownloadObject
import com.dravanex.smuledownloader.entity.History
import com.dravanex.smuledownloader.entity.Performance
import com.dravanex.smuledownloader.entity.SmuleVideo
import com.dravanex.smuledownloader.service.DownloadVideoService
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The download screen's jobs, from the app's start against the site stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadFragmentTest {

    /**
     * Set by start. finish uses controller, so every test must call start or the teardown fails.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var fragment: DownloadFragment

    @Before
    fun startSite() = TestSite.start()

    /** Ends the activity, so no dialog of this test is left to receive the next test's broadcasts. */
    @After
    fun finish() {
        // Walks the lifecycle in order down to destroy, then drops the shared database.
        controller.pause().stop().destroy()
        TestSite.closeDatabase()
    }

    private fun start(intent: Intent? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        // single fails unless exactly one DownloadFragment is attached.
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<DownloadFragment>().single()
    }

    private fun string(id: Int) = activity.getString(id)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun lookUp(text: String) {
        fragment.urlEditText.setText(text)
        fragment.downloadButton.performClick()
    }

    private fun chooseDialog(): ChooseDownloadDialog {
        // A shown DialogFragment gets its view on a later main-looper pass, so this waits for the
        // view and not just for the tag.
        waitFor { (activity.supportFragmentManager.findFragmentByTag(DownloadFragment.TAG_CHOOSE_DIALOG)?.view) != null }
        return activity.supportFragmentManager.findFragmentByTag(DownloadFragment.TAG_CHOOSE_DIALOG) as ChooseDownloadDialog
    }

    /**
     * Returns null when no dialog carries the tag, which is how the tests check that a dialog was
     * dismissed.
     */
    private fun downloadDialog() =
            activity.supportFragmentManager.findFragmentByTag(DownloadFragment.TAG_DOWNLOAD_DIALOG) as DownloadDialog?

    /** The host's part: runs the service that DownloadDialog started. */
    private fun runStartedService() {
        // Takes and removes the oldest intent recorded by startService; startCommand runs
        // onStartCommand with flags 0 and start id 1.
        val intent = shadowOf(activity.application).nextStartedService
        Robolectric.buildService(DownloadVideoService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Both video fields get the same URL, and a null URL builds a recording without video.
     */
    private fun video(mp4: String?) = SmuleVideo(Performance(title = "Song One", message = "", web_url = "/p/$KEY",
            cover_url = "https://www.smule.com/media/$KEY/cover.png", video_media_url = mp4, video_media_mp4_url = mp4))

    @Test
    fun startShowsTheDownloadScreenWithAds() {
        start()
        assertEquals(string(R.string.paste), fragment.pasteButton.text.toString())
        assertEquals(string(R.string.download), fragment.downloadButton.text.toString())
        assertEquals("", fragment.urlEditText.text.toString())
        assertTrue(fragment.ad_frame.getChildAt(0) is UnifiedNativeAdView)
        assertTrue(fragment.mInterstitialAd!!.isLoaded)
    }

    @Test
    fun pasteTakesTheClipboardText() {
        start()
        // With an empty clipboard, paste reports not_found_link. Once a link is on the clipboard,
        // paste fills the field and shows the paste_link toast.
        fragment.pasteButton.performClick()
        assertEquals(string(R.string.not_found_link), toast())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK))
        fragment.pasteButton.performClick()
        assertEquals(LINK, fragment.urlEditText.text.toString())
        assertEquals(string(R.string.paste_link), toast())
    }

    @Test
    fun typedLinkIsLookedUpAndTheChoiceShowsWhichMediaExist() {
        start()
        lookUp("https://www.smule.com/p/$KEY_SOUND_ONLY")
        // The progress dialog shows while the lookup runs and is gone once the choice dialog
        // appears.
        assertTrue(fragment.progressDialog.isShowing)
        val dialog = chooseDialog()
        assertFalse(fragment.progressDialog.isShowing)
        // A recording with no video keeps the video button but labels it not_found_video.
        assertEquals(string(R.string.not_found_video), dialog.downloadVideo.text.toString())
        assertEquals(string(R.string.download_sound), dialog.downloadSound.text.toString())
        assertEquals(string(R.string.download_cover), dialog.downloadCoverImage.text.toString())
    }

    @Test
    fun lookupMistakesAreToasted() {
        start()
        // Runs four failures in one test: an empty field, text with no link, a key the site has no
        // folder for, and no network. Only the site miss is asynchronous, so only it needs
        // waitFor. The network is cut last so that the earlier lookups still reach the site.
        lookUp("")
        assertEquals(string(R.string.please_enter_link), toast())
        lookUp("no link in these words")
        assertEquals(string(R.string.error_link), toast())
        assertFalse(fragment.progressDialog.isShowing)
        lookUp("https://www.smule.com/p/0000_0000")
        waitFor { toast() == string(R.string.crawl_fail) }
        assertFalse(fragment.progressDialog.isShowing)
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes InternetConnection report offline, so the lookup stops
        // before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        lookUp(LINK)
        assertEquals(string(R.string.error_internet), toast())
        assertFalse(fragment.progressDialog.isShowing)
    }

    @Test
    fun sharedLinkInsideWordsIsLookedUpAtOnce() {
        // The link sits inside other words, and the lookup starts from the intent during setup,
        // without any click.
        start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Listen: $LINK it is great"))
        assertEquals("Song One", chooseDialog().videoDownload!!.performance.title)
    }

    @Test
    fun chosenVideoIsDownloadedStoredAndRecorded() {
        start()
        lookUp(LINK)
        // Keeps the app's own listener and wraps it: opening is recorded here, and closing is
        // passed on so the app's after-close step still runs. The wrapper's other AdListener
        // callbacks do nothing.
        val appListener = fragment.mInterstitialAd!!.adListener!!
        var interstitialShown = false
        fragment.mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdOpened() {
                interstitialShown = true
            }

            override fun onAdClosed() = appListener.onAdClosed()
        }
        chooseDialog().downloadVideo.performClick()
        // Lets the DownloadDialog commit and show.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Song One", downloadDialog()!!.titleTextView.text.toString())

        // The host's part: a media store that gives the row the service inserts this output stream.
        var closed = false
        // close is recorded instead of performed, so the bytes stay readable afterwards.
        val file = object : ByteArrayOutputStream() {
            override fun close() {
                closed = true
            }
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null)
        // The first row inserted into the video collection is expected to get id 1. The path
        // assertion below checks that the service wrote through this uri.
        val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1")
        shadowOf(activity.contentResolver).registerOutputStream(uri, file)
        runStartedService()
        // The success toast marks the end of the download.
        waitFor { toast() == string(R.string.download_successful) }
        assertArrayEquals(TestSite.VIDEO, file.toByteArray())
        assertTrue(closed)
        val values = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        // The row goes into Movies with a name ending in .mp4.
        assertEquals(Environment.DIRECTORY_MOVIES, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".mp4"))
        assertNull(downloadDialog())
        // The interstitial opened through the wrapped listener by the time the download succeeded.
        assertTrue(interstitialShown)

        var rows: List<History>? = null
        // observeForever needs no lifecycle owner. Type 1 lists only video rows, and the list
        // arrives once the query has run.
        SmuleDatabase.getInstance(activity).historyDao().getAllByType(1).observeForever(Observer { rows = it })
        waitFor { rows?.size == 1 }
        assertEquals("Song One", rows!![0].title)
        assertEquals(uri.toString(), rows!![0].path)
    }

    @Test
    fun downloadsStartedTogetherKeepTheirOwnKind() {
        start()
        var ended = 0
        // Counts the progress broadcasts that end a download, whether it completed or failed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getBooleanExtra("complete", false) || intent.getBooleanExtra("fail", false))
                    ended++
            }
        }, IntentFilter(DownloadDialog.BROADCAST_UPDATE_PROGRESS))
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null)
        // Service intents are built by hand: type 1 for video and type 2 for sound, each with its
        // direct media link.
        val video = Intent().putExtra("title", "Song One").putExtra("type", 1)
                .putExtra("link", "https://www.smule.com/media/$KEY/video.mp4")
        val sound = Intent().putExtra("title", "Song One").putExtra("type", 2)
                .putExtra("link", "https://www.smule.com/media/$KEY/audio.m4a")
        val service = Robolectric.buildService(DownloadVideoService::class.java, video).create().startCommand(0, 1)
        // withIntent delivers the second start to the same service object, with start id 2.
        service.withIntent(sound).startCommand(0, 2)
        // The second start is taken before the first reply, which waits for the main looper.
        while (service.get().type != 2)
            Thread.sleep(5)
        waitFor { ended == 2 }
        // One insert into each collection shows that each download kept its own kind, although the
        // service's type field had already moved on to 2.
        assertEquals(setOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                shadowOf(activity.contentResolver).insertStatements.map { it.uri }.toSet())
    }

    @Test
    fun recordingWithoutTitleDownloadsUnderTheDefaultTitle() {
        start()
        lookUp("https://www.smule.com/p/$KEY_SOUND_ONLY")
        val dialog = chooseDialog()
        // On this recording the video button only shows the not_found_video_toast toast.
        dialog.downloadVideo.performClick()
        assertEquals(string(R.string.not_found_video_toast), toast())
        dialog.downloadSound.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without a title, the download dialog falls back to the no_title string.
        assertEquals(string(R.string.no_title), downloadDialog()!!.titleTextView.text.toString())
    }

    @Test
    fun failedDownloadClosesTheDialogWithDownloadFail() {
        start()
        // Skips the lookup. The site has no file named missing.mp4, so the service's request
        // fails.
        fragment.download(ChooseDownloadDialog.VIDEO, video("https://www.smule.com/media/$KEY/missing.mp4"))
        shadowOf(Looper.getMainLooper()).idle()
        runStartedService()
        waitFor { toast() == string(R.string.download_fail) }
        assertNull(downloadDialog())

        // A start without a link fails at once.
        ShadowToast.reset()
        // Built directly with an empty url and type 1, and handed the fragment through
        // setDownloadImp before it is shown.
        val emptyLink = DownloadDialog.newInstance(DownloadObject("Song One", "Song One", 0, 0, "", 1))
        emptyLink.setDownloadImp(fragment)
        emptyLink.show(activity.supportFragmentManager, DownloadFragment.TAG_DOWNLOAD_DIALOG)
        shadowOf(Looper.getMainLooper()).idle()
        runStartedService()
        waitFor { toast() == string(R.string.download_fail) }
        assertNull(downloadDialog())
    }

    @Test
    fun cancelStopsTheServiceAndClosesTheDialog() {
        start()
        fragment.download(ChooseDownloadDialog.VIDEO, video("https://www.smule.com/media/$KEY/video.mp4"))
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling stops the service through stopService, which Robolectric records, and
        // dismisses the dialog.
        downloadDialog()!!.cancelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DownloadVideoService::class.java.name,
                shadowOf(activity.application).nextStoppedService.component!!.className)
        assertNull(downloadDialog())
    }
}
