/*
 * Downloads one file per incoming intent and reports status through local broadcasts with action
 * update_progress. onHandleIntent copies link and type into fields, picks a file extension, then
 * calls downloadFile. downloadFile builds an OkHttp client, using TLSSocketFactory when that
 * factory has a trust manager, and enqueues a streaming Retrofit request for the full link. A
 * successful response goes to an AsyncTask that runs writeFile, which copies the body to a folder
 * file or a MediaStore entry. writeFile broadcasts progress after every chunk and ends with one
 * completion or failure broadcast.
 */
package com.dravanex.smuledownloader.service

import android.annotation.SuppressLint
import android.app.IntentService
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dravanex.smuledownloader.entity.ResultDownload
import com.dravanex.smuledownloader.entity.SmuleObject
import com.dravanex.smuledownloader.util.SettingUtils
import com.dravanex.smuledownloader.util.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DownloadVideoService @JvmOverloads constructor(name: String = TAG) : IntentService(name) {

    var title: String = ""
    var link: String = ""
    /**
     * Compared with SmuleObject.VIDEO and SmuleObject.MUSIC; it chooses both the extension and, on
     * Android 10 and later, the MediaStore collection.
     */
    var type: Int = 0
    /**
     * Extension without the leading dot, such as mp4 or m4a.
     */
    var typeFile = ""


    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            title = intent.getStringExtra("title")
            link = intent.getStringExtra("link")
            type = intent.getIntExtra("type", 0)

            // With no link, no request is made and a single failure broadcast is sent instead.
            if (!TextUtils.isEmpty(link)) {
                Log.d(TAG, "Download link : $link")

                // 1: video, 2: audio, otherwise the extension is taken from the link
                typeFile = when (type) {
                    // In the fallback branch, a link ending in song.mp3 gives mp3. A link with no
                    // dot makes lastIndexOf return -1, so substring starts at 0 and the whole link
                    // becomes the extension.
                    SmuleObject.VIDEO -> TYPE_FILE_VIDEO
                    SmuleObject.MUSIC -> TYPE_FILE_MUSIC
                    else -> link.substring(link.lastIndexOf(".") + 1)
                }

                downloadFile(link)
            } else {
                sendProgressUpdate(ResultDownload(
                        fail = true,
                        complete = false,
                        progress = 0,
                        currentDownloadSize = "",
                        path = ""
                ))
            }
        }
    }

    /**
     * Each status uses the same five extras, and receivers tell the states apart by the fail and
     * complete flags. The size text goes under the key currentDownload, not currentDownloadSize.
     */
    private fun sendProgressUpdate(result: ResultDownload) {
        val intent = Intent("update_progress")
        intent.putExtra("fail", result.fail)
        intent.putExtra("complete", result.complete)
        intent.putExtra("progress", result.progress)
        intent.putExtra("currentDownload", result.currentDownloadSize)
        intent.putExtra("path", result.path)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun downloadFile(url: String) {
        Log.d(TAG, "startDownload")
        val parseUrl = URL(url)
        // Captured now: the next intent overwrites the fields before this reply is written.
        val type = type
        val typeFile = typeFile
        // This default client stays in use if TLSSocketFactory throws one of the three caught
        // exceptions or has a null trust manager; those exceptions are only printed.
        var client = OkHttpClient()
        try {
            val sslSocketFactory = TLSSocketFactory()
            if (sslSocketFactory.trustManager != null) {
                client = OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory, sslSocketFactory.trustManager!!)
                        .build()
            }

        } catch (e: KeyManagementException) {
            e.printStackTrace()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()

        } catch (e: KeyStoreException) {
            e.printStackTrace()

        }

        val retrofit = Retrofit.Builder().baseUrl("https://" + parseUrl.host + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build()
        retrofit.create(ApiService::class.java)
                .downloadFile(url)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        try {
                            if (response.isSuccessful) {
                                Log.d(TAG, "Download file success ")
                                // On Android, Retrofit delivers this callback on the main thread,
                                // so the body is read and written inside an AsyncTask instead. The
                                // task captures the response, and the body is consumed only there.
                                @SuppressLint("StaticFieldLeak")
                                val writeTask = object : AsyncTask<Void, Void, Void>() {
                                    override fun doInBackground(vararg voids: Void): Void? {
                                        // writeFile sends its own success or failure broadcasts;
                                        // its Boolean result is dropped here.
                                        writeFile(response.body()!!, typeFile, type)
                                        return null
                                    }
                                }
                                writeTask.execute()
                            } else {
                                // A non-2xx response goes to the catch below, which sends the failure
                                // broadcast.
                                Log.d(TAG, "Download file not success ")
                                throw IOException("HTTP " + response.code())
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Error : $e")
                            sendProgressUpdate(ResultDownload(
                                    fail = true,
                                    complete = false,
                                    progress = 0,
                                    currentDownloadSize = "",
                                    path = ""
                            ))

                        }

                    }

                    // Transport errors such as a refused connection or a timeout arrive here
                    // instead of onResponse, and they produce the same failure broadcast as a
                    // non-2xx reply.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                        Log.e(TAG, "Download file error : $t")
                        sendProgressUpdate(ResultDownload(
                                fail = true,
                                complete = false,
                                progress = 0,
                                currentDownloadSize = "",
                                path = ""
                        ))
                    }
                })
    }

    /**
     * Copies the response body to storage, broadcasting progress as it goes. Any exception while
     * creating the target or copying is caught, reported as a failure broadcast and returned as
     * false.
     */
    private fun writeFile(body: ResponseBody, typeFile: String, type: Int): Boolean {
        Log.d(TAG, "Start write file")
        try {
            // The display name is the current time in milliseconds plus the extension: a time of
            // 1234 with mp4 gives 1234.mp4.
            var uri: Uri?
            val displayName: String = System.currentTimeMillis().toString() + "." + typeFile
            val path: String
            val outputStream: OutputStream?

            // Before Android 10 the file goes to the configured folder, afterwards through MediaStore
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // An empty folder setting is replaced by StringUtils.defaultFolder() and assigned
                // back to SettingUtils.folder, so later downloads find it set.
                if (TextUtils.isEmpty(SettingUtils.folder))
                    SettingUtils.folder = StringUtils.defaultFolder()
                val folder = File(SettingUtils.folder)
                if (!folder.exists())
                    folder.mkdirs()
                val file = File(folder.absolutePath + "/" + displayName)
                // createNewFile runs only when the name is free. FileOutputStream then opens the
                // file for writing from the start.
                if (!file.exists())
                    file.createNewFile()
                path = file.absolutePath
                outputStream = FileOutputStream(file)
            } else {
                // The MediaStore collection and relative folder follow type: video goes to Movies,
                // music to Music, and anything else is inserted as an image under Pictures. In
                // every case, path holds the content URI string.
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                when (type) {
                    SmuleObject.VIDEO -> {
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                        uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                        // If insert returns null, uri!! throws on the next line and the outer
                        // catch reports failure.
                        path = uri.toString()
                        outputStream = contentResolver.openOutputStream(uri!!)
                    }
                    SmuleObject.MUSIC -> {
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC)
                        uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)
                        path = uri.toString()
                        outputStream = contentResolver.openOutputStream(uri!!)
                    }
                    else -> {
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                        uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        path = uri.toString()
                        outputStream = contentResolver.openOutputStream(uri!!)
                    }
                }
            }

            // Each read fills at most 4096 bytes, and every chunk sends one broadcast, so an 8 MB
            // body sends at least 2048 progress messages.
            val data = ByteArray(4096)

            var progress: Int
            // Progress is count * 100 / total, computed in Long before dividing. For example, 2048
            // of 8192 bytes gives 25. While the length is unknown (-1) it stays 0.
            val total = body.contentLength()
            var read: Int
            var currentDownload = ""

            var count: Long = 0
            val inputStream = body.byteStream()
            try {
                while (true) {
                    read = inputStream.read(data)
                    if (read == -1) {
                        break
                    }
                    outputStream!!.write(data, 0, read)
                    count += read.toLong()
                    progress = if (total > 0) (count * 100 / total).toInt() else 0
                    // currentDownload keeps the last size text so the final completion broadcast
                    // can repeat it.
                    currentDownload = (Formatter.formatShortFileSize(this@DownloadVideoService, count)
                            + " / "
                            + Formatter.formatShortFileSize(this@DownloadVideoService, total))
                    sendProgressUpdate(ResultDownload(
                            fail = false,
                            complete = false,
                            progress = progress,
                            currentDownloadSize = currentDownload,
                            path = ""
                    ))

                }
            } finally {
                // Both streams are closed whether the loop ends at end of stream or throws; a
                // throw then continues to the outer catch.
                outputStream?.close()
                inputStream.close()
            }
            // The final broadcast always reports 100 and carries the path, or the content URI on
            // Android 10 and later.
            sendProgressUpdate(ResultDownload(
                    fail = false,
                    complete = true,
                    progress = 100,
                    currentDownloadSize = currentDownload,
                    path = path
            ))
            return true
        } catch (e: Exception) {
            // Failures from folder creation, the MediaStore insert, opening the stream or the copy
            // all end here, and the broadcast resets progress to 0.
            Log.e(TAG, "Write file error : $e")
            sendProgressUpdate(ResultDownload(
                    fail = true,
                    complete = false,
                    progress = 0,
                    currentDownloadSize = "",
                    path = ""
            ))
            Log.d(TAG, "End write file")
            return false
        }

    }

    /**
     * The two extensions name files for the VIDEO and MUSIC types, and TAG doubles as the default
     * worker name.
     */
    companion object {
        const val TAG = "DownloadVideoService"
        const val TYPE_FILE_VIDEO = "mp4"
        const val TYPE_FILE_MUSIC = "m4a"
    }

}
