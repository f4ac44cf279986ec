/*
 * Shows a dialog that offers three downloads of one SmuleVideo: its MP4 video, its sound or its
 * cover image. The video comes either from newInstance's arguments, read in onCreate, or from
 * setVideo. onCreateView inflates the layout, and initViews binds the buttons, labels them by
 * which URLs exist and wires their clicks. When a button's URL is present, a click dismisses the
 * dialog and passes a type code and the video to the DownloadImp given to setDownloadImp, so that
 * callback must be set before the user can click.
 */
package com.dravanex.smuledownloader.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dravanex.smuledownloader.R
import com.dravanex.smuledownloader.entity.SmuleVideo

class ChooseDownloadDialog : DialogFragment() {

    /**
     * Stays null until setVideo or the "video" argument supplies it, and initViews treats null as
     * an error.
     */
    var videoDownload : SmuleVideo? = null
    /**
     * Reading this before setDownloadImp throws UninitializedPropertyAccessException, which
     * happens on the first enabled download click.
     */
    lateinit var mDownloadImp : DownloadImp
    lateinit var closeButton: ImageView
    lateinit var downloadVideo : Button
    lateinit var downloadSound : Button
    lateinit var downloadCoverImage : Button

    fun setVideo(video : SmuleVideo){
        videoDownload = video
    }

    fun setDownloadImp(downloadImp: DownloadImp){
        mDownloadImp = downloadImp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // When arguments exist, this replaces any video set earlier through setVideo. A
            // missing key gives null, and the dialog then closes in initViews.
            videoDownload = it.getSerializable("video") as SmuleVideo?
        }
        Log.d(TAG,"onCreate()")
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG,"onStart()")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        Log.d(TAG,"show()")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG,"onCreateView()")
        // Clears the window's default background, so only the inflated layout's own drawables
        // show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_choose_resolution, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG,"onResume()")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG,"onPause()")
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG,"onStop()")
    }

    fun initViews(view: View){
        closeButton = view.findViewById(R.id.close)
        downloadVideo = view.findViewById(R.id.downloadVideo)
        downloadSound = view.findViewById(R.id.downloadSound)
        downloadCoverImage = view.findViewById(R.id.downloadCover)

        // dismissAllowingStateLoss does not throw if the state has already been saved. The
        // listeners below are still attached, but the dialog is closing.
        if (videoDownload == null){
            Toast.makeText(context, R.string.error_video_null, Toast.LENGTH_SHORT).show()
            dismissAllowingStateLoss()
        }else{
            setEnableDownload()
        }

        closeButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        // Each click checks its URL again instead of trusting the label. The !! holds because a
        // null video dismissed the dialog above. The dialog is dismissed before the callback runs.
        downloadVideo.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (videoDownload!!.performance.video_media_mp4_url != null){
                    dismiss()
                    mDownloadImp.download(VIDEO, videoDownload!!)
                }else{
                    Toast.makeText(context, R.string.not_found_video_toast, Toast.LENGTH_SHORT).show()
                }
            }
        })

        downloadSound.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (videoDownload!!.performance.media_url != null){
                    dismiss()
                    mDownloadImp.download(SOUND, videoDownload!!)
                }else{
                    Toast.makeText(context, R.string.not_found_sound_toast, Toast.LENGTH_SHORT).show()
                }
            }
        })

        downloadCoverImage.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {

                if (videoDownload!!.performance.cover_url != null){
                    dismiss()
                    mDownloadImp.download(IMAGE, videoDownload!!)
                }else{
                    Toast.makeText(context, R.string.not_found_image_toast, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Sets each button's text and look from whether its URL is null. For example, a null cover_url
     * gives the "not found" text and background. The context!! calls rely on this running from
     * onCreateView, while the fragment is attached.
     */
    fun setEnableDownload(){
        videoDownload?.let {
            if (it.performance.video_media_mp4_url == null)
            {
                downloadVideo.setText(R.string.not_found_video)
                downloadVideo.setTextColor(resources.getColor(R.color.not_found_path))
            }
            else
            {
                downloadVideo.setText(R.string.download_video)
                downloadVideo.setBackground(context!!.resources.getDrawable(R.drawable.background_title))
            }

            if (videoDownload!!.performance.media_url == null)
            {
                downloadSound.setText(R.string.not_found_sound)
                downloadSound.setBackground(context!!.resources.getDrawable(R.drawable.background_download_not_found))
            }
            else
            {
                downloadSound.setText(R.string.download_sound)
                downloadSound.setBackground(context!!.resources.getDrawable(R.drawable.background_title))

            }

            if (videoDownload!!.performance.cover_url == null)
            {
                downloadCoverImage.setText(R.string.not_found_image)
                downloadCoverImage.setBackground(context!!.resources.getDrawable(R.drawable.background_download_not_found))
            }
            else
            {
                downloadCoverImage.setText(R.string.download_cover)
                downloadCoverImage.setBackground(context!!.resources.getDrawable(R.drawable.background_title))
            }
        }
    }

    /**
     * Receives one of VIDEO, SOUND or IMAGE together with the video. This dialog calls it only
     * after confirming that the matching URL is non-null.
     */
    interface DownloadImp {
        fun download(type : Int, videoDownload: SmuleVideo)
    }

    companion object{
        /**
         * Type codes for DownloadImp.download. For example, the sound button passes 2.
         */
        const val VIDEO = 1
        const val SOUND = 2
        const val IMAGE = 3
        const val TAG = "ChooseDownloadDialog"
        /**
         * Stores the video as a Serializable under the key "video", which onCreate reads back.
         * Fragment arguments are restored when the fragment is recreated, unlike a video set
         * through setVideo.
         */
        fun newInstance(videoDownload: SmuleVideo) : ChooseDownloadDialog{
            val bundle = Bundle()
            bundle.putSerializable("video", videoDownload)
            val dialog = ChooseDownloadDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

}
