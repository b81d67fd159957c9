/*
 * Turns the asynchronous VideoCompressor job into a blocking call that returns the compressed file
 * or null. One job is started for the input file, and the calling thread then waits on a one-count
 * latch. The listener's success, failure and cancel callbacks each release that latch. The
 * listener and the waiting code share the captured result and latch, and result is set only in
 * onSuccess. Every other outcome (missing input, failure, cancellation, timeout or exception)
 * returns null.
 */
package com.veldarix.mobile.util

import android.content.Context
import android.net.Uri
import android.util.Log
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import com.abedelazizshe.lightcompressorlibrary.config.VideoResizer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object CustomVideoCompressor {
    private const val TAG = "CustomVideoCompressor"

    /**
     * Compresses a video file synchronously.
     *
     * This function blocks the calling thread until compression completes or times out.
     * It returns the compressed [File] on success, or null on failure.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun compressVideo(
        context: Context,
        width: Int,
        height: Int,
        inputFile: File,
        outputDir: File
    ): File? {
        // A missing input returns null before any compression work or latch is created.
        if (!inputFile.exists()) {
            Log.e(TAG, "Input file does not exist: ${inputFile.path}")
            return null
        }

        var result: File? = null
        val latch = CountDownLatch(1)
        val inputUri: Uri = Uri.fromFile(inputFile)
        // The millisecond timestamp keeps names distinct across calls made at different times.
        val fileName = "compressed_${System.currentTimeMillis()}.mp4"

        Log.d(TAG, "Starting synchronous compression for: ${inputFile.path}")

        // runBlocking holds the caller's thread until this block, including the latch wait,
        // finishes.
        runBlocking(Dispatchers.IO) {
            try {
                // Output goes to shared Movies storage, in a subfolder named after outputDir.name
                // only, so the rest of outputDir's path is not used.
                VideoCompressor.start(
                    context = context.applicationContext,
                    uris = listOf(inputUri),
                    isStreamable = false,
                    storageConfiguration = SharedStorageConfiguration(
                        saveAt = SaveLocation.movies,
                        subFolderName = outputDir.name
                    ),
                    configureWith = Configuration(
                        quality = VideoQuality.MEDIUM,
                        isMinBitrateCheckEnabled = true,
                        videoBitrateInMbps = 5,
                        disableAudio = false,
                        videoNames = listOf(fileName),
                        resizer = VideoResizer.matchSize(width, height, false)
                    ),
                    listener = object : CompressionListener {
                        override fun onProgress(index: Int, percent: Float) {
                            Log.d(TAG, "Compression progress: $percent%")
                        }

                        override fun onStart(index: Int) {
                            Log.d(TAG, "Compression started for index $index")
                        }

                        override fun onSuccess(index: Int, size: Long, path: String?) {
                            Log.i(TAG, "Compression success: $path (size: $size bytes)")
                            // A null path leaves result null, so even a reported success can
                            // return null.
                            result = path?.let { File(it) }
                            latch.countDown()
                        }

                        override fun onFailure(index: Int, failureMessage: String) {
                            Log.e(TAG, "Compression failed: $failureMessage")
                            // Only the latch is released here; result stays null.
                            latch.countDown()
                        }

                        override fun onCancelled(index: Int) {
                            Log.w(TAG, "Compression cancelled")
                            latch.countDown()
                        }
                    }
                )
                // wait up to 10 minutes before timeout
                if (!latch.await(10, TimeUnit.MINUTES)) {
                    // After ten minutes without any terminal callback, the job is cancelled and
                    // the method goes on to return whatever result holds.
                    VideoCompressor.cancel()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Compression exception", e)
                // An exception from start or from the wait releases the latch and leaves result
                // null.
                latch.countDown()
            }
        }

        // Holds the File from onSuccess, or null on every other path.
        return result
    }
}
