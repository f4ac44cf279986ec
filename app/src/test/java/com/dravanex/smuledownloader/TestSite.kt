/*
 * Prepares what the app downloads from during tests. start writes two recordings into a temporary
 * folder, launches a separate Java process that serves them over HTTPS, and blocks until that
 * process reports it is ready. waitFor and closeDatabase are helpers the tests call between steps:
 * the first pumps the main thread until background results land, and the second drops the shared
 * database between tests.
 */
package com.dravanex.smuledownloader

import android.os.Looper
import com.dravanex.smuledownloader.database.SmuleDatabase
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Starts the site stand-in (stubs/server) once per JVM on port 443, in a process of its own, serving
 * two recordings from a new folder; the build's hosts file and trust store point www.smule.com at it.
 */
object TestSite {
    /** Title, message, video, sound and cover. */
    const val KEY = "1111_2222"
    /** Sound and cover only: no title, no message, no video. */
    const val KEY_SOUND_ONLY = "3333_4444"
    const val LINK = "https://www.smule.com/p/$KEY"
    /**
     * The video is 20000 bytes in a repeating pattern, so a download can be compared with it byte
     * for byte.
     */
    val VIDEO = ByteArray(20000) { (it % 251).toByte() }

    fun start() {
        // The system property doubles as a once-per-JVM flag. It is set only after the process has
        // answered, so after a failed start the next test tries again.
        if (System.getProperty("site.folder") != null)
            return
        val folder = Files.createTempDirectory("recordings")
        val full = Files.createDirectory(folder.resolve(KEY))
        Files.writeString(full.resolve("title.txt"), "Song One")
        Files.writeString(full.resolve("message.txt"), "Sung by me")
        Files.write(full.resolve("video.mp4"), VIDEO)
        Files.writeString(full.resolve("audio.m4a"), "sound of $KEY")
        // The cover is a real PNG from the app's resources, so it decodes as an image. Relative
        // paths resolve against the module folder the tests run in.
        Files.copy(Paths.get("src/main/res/drawable/background_title.png"), full.resolve("cover.png"))
        val soundOnly = Files.createDirectory(folder.resolve(KEY_SOUND_ONLY))
        Files.writeString(soundOnly.resolve("audio.m4a"), "sound of $KEY_SOUND_ONLY")
        Files.copy(Paths.get("src/main/res/drawable/background_title.png"), soundOnly.resolve("cover.png"))
        val java = Paths.get(System.getProperty("java.home"), "bin", "java").toString()
        // The java launcher runs a single .java source file directly. The site gets the recordings
        // folder and the keystore path from the site.keystore property. Its errors go to this
        // process's stderr, while its output is piped back here for the ready line.
        val site = ProcessBuilder(java, "../stubs/server/site/SmuleSite.java", folder.toString(),
                System.getProperty("site.keystore")).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Ends the site process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { site.destroy() })
        // It prints one line once it is serving.
        checkNotNull(site.inputStream.bufferedReader().readLine()) { "the site stand-in did not start" }
        System.setProperty("site.folder", folder.toString())
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        // The condition is checked before each pass, so a condition that already holds returns
        // without running the looper; a timeout throws IllegalStateException.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The database is a process-wide singleton; each test starts with a new one. */
    fun closeDatabase() {
        // Uses reflection on the private static instance field: closing the database and setting
        // the field to null keeps the singleton from carrying over into the next test, which gets
        // a new Robolectric application.
        val field = SmuleDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as SmuleDatabase?)?.close()
        field.set(null, null)
    }
}
