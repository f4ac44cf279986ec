/*
 * Drives one activity by hand. It builds the activity, pumps the main looper for three seconds
 * while it collects toasts, walks the view trees of the screen and of each open dialog, and then
 * draws all of them into one bitmap. Texts and the picture are taken only after the pumping, so
 * they show the state the lookup reached in that time.
 */
package com.dravanex.smuledownloader

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream

/**
 * Not a test: starts the app in its host, Robolectric, with the stand-ins. It opens the launcher
 * activity (shared the link in -Dlink when one is given), lets it run for a few seconds, prints the
 * texts that the screen, its dialogs and its toasts show, and saves a screenshot to
 * app/target/screen.png.
 *   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlink="..."]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {

    @Test
    fun run() {
        TestSite.start()
        val link = System.getProperty("link")
        // Without a link, the activity gets Robolectric's default launch intent instead of a share
        // intent.
        val intent = if (link.isNullOrEmpty()) null
                else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        // setup runs create, start and resume and then makes the window visible, so the fragment
        // is attached before the loop starts.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val toasts = mutableListOf<String>()
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            // Each pass runs the tasks that background work has posted to the main thread; without
            // it, no callback, dialog or toast would appear.
            shadowOf(Looper.getMainLooper()).idle()
            // Compares the number of toasts shown so far with the number recorded, and takes the
            // latest text when more have been shown.
            if (ShadowToast.shownToastCount() > toasts.size)
                toasts.add(ShadowToast.getTextOfLatestToast())
            Thread.sleep(20)
        }

        val screen = activity.window.decorView
        // The list of shown dialogs keeps dismissed ones too, so only those still showing are
        // printed and drawn.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        for (window in listOf(screen) + dialogs) {
            println("== " + (if (window === screen) "screen" else "dialog"))
            printTexts(window)
        }
        toasts.forEach { println("Toast: $it") }

        val metrics = activity.resources.displayMetrics
        // The qualifiers give 360 by 640 dp at xhdpi, a density of 2, so the bitmap is 720 by 1280
        // pixels.
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // Dialogs are drawn over the screen, centred, as the window manager places them.
        for (window in dialogs) {
            // No window manager lays out the dialog windows here, so each one is measured by hand:
            // exactly 9/10 of the width, which is 648 px, and at most the full height.
            window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST))
            window.layout(0, 0, window.measuredWidth, window.measuredHeight)
            canvas.save()
            // Centring example: a dialog 648 px wide starts (720 - 648) / 2 = 36 px from the left.
            // save and restore undo the shift before the next dialog is drawn.
            canvas.translate((metrics.widthPixels - window.width) / 2f, (metrics.heightPixels - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory, which the printed line takes to be the
        // app module; use closes the stream after compressing.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: app/target/screen.png")
    }

    private fun printTexts(view: View) {
        // A hidden or gone view skips its whole subtree.
        if (view.visibility != View.VISIBLE)
            return
        // Empty TextViews are left out, but an EditText is always printed, with its hint when its
        // text is empty.
        if (view is TextView && (view.text.isNotEmpty() || view is EditText))
            println(view.javaClass.simpleName + ": " + view.text + (if (view.text.isEmpty()) "(hint: ${view.hint})" else ""))
        if (view is ViewGroup)
            for (i in 0 until view.childCount)
                printTexts(view.getChildAt(i))
    }
}
