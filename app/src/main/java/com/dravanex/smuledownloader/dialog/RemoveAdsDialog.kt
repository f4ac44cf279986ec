/*
 * Shows a dialog with no title, a transparent window background and three controls for removing
 * ads. Each control closes the dialog first. The two remove buttons then report the user's choice
 * to the caller through the RemoveEvent callback. The views are lateinit and are only bound when
 * onCreate calls initViews after setContentView.
 */
package com.dravanex.smuledownloader.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dravanex.smuledownloader.R

class RemoveAdsDialog(context: Context, val removeEvent: RemoveEvent) : Dialog(context) {

    lateinit var closeImageView: ImageView
    lateinit var removeCompletelyButton: Button
    lateinit var removeTenButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and taps outside do not close the dialog, so the close image or a button is
        // the only way out.
        setCancelable(false)
        // This must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_remove_ads)
        // A transparent window lets the layout's own background shape show without a default
        // frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }


    fun initViews() {
        closeImageView = findViewById(R.id.close)
        removeCompletelyButton = findViewById(R.id.remove_completely)
        removeTenButton = findViewById(R.id.remove_10)

        closeImageView.setOnClickListener {
            dismiss()
        }

        removeCompletelyButton.setOnClickListener {
            dismiss()
            // The dialog is dismissed before the callback, so the caller can open new UI without
            // this dialog still showing.
            removeEvent.removeCompletely()
        }

        removeTenButton.setOnClickListener {
            dismiss()
            removeEvent.removeTemporary()
        }
    }

    interface RemoveEvent {
        fun removeCompletely()

        fun removeTemporary()
    }
}
