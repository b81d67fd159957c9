// Stand-in for the LightCompressor library (com.github.AbedElazizShe:LightCompressor), which is not
// served from Maven Central (JitPack only). Only the members util/CustomVideoCompressor.kt calls,
// with the same parameter names. The video engine is not rebuilt here: the video is passed on
// unchanged (see VideoCompressor).
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.StorageConfiguration
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Plain stand-in for the compressor: start() returns at once and, on a background thread,
 * copies each input video unchanged to its output file in the storage configuration,
 * reporting onStart, onProgress (share of bytes copied) and onSuccess / onFailure to the
 * listener; cancel() stops the copy and reports onCancelled.
 */
object VideoCompressor {
    @Volatile
    private var worker: Thread? = null

    @JvmStatic
    fun cancel() {
        worker?.interrupt()
    }

    @JvmStatic
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean = false,
        storageConfiguration: StorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener
    ) {
        val worker = Thread({
            uris.forEachIndexed { index, uri ->
                listener.onStart(index)
                try {
                    val name = outputName(configureWith.videoNames.getOrNull(index), index)
                    val output = storageConfiguration.createFileToSave(context, name)
                    openInput(context, uri).use { input ->
                        val total = inputSize(uri)
                        output.outputStream().use { out ->
                            val buffer = ByteArray(64 * 1024)
                            var copied = 0L
                            while (true) {
                                if (Thread.currentThread().isInterrupted) throw InterruptedException()
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                copied += read
                                if (total > 0) {
                                    listener.onProgress(index, copied * 100f / total)
                                }
                            }
                        }
                    }
                    if (inputSize(uri) <= 0) {
                        listener.onProgress(index, 100f)
                    }
                    listener.onSuccess(index, output.length(), output.path)
                } catch (e: InterruptedException) {
                    listener.onCancelled(index)
                } catch (e: Exception) {
                    listener.onFailure(index, e.message ?: e.toString())
                }
            }
        }, "VideoCompressor")
        worker.isDaemon = true
        this.worker = worker
        worker.start()
    }

    private fun outputName(videoName: String?, index: Int): String {
        val name = if (videoName.isNullOrEmpty()) "video_${System.currentTimeMillis()}_$index" else videoName
        return if (name.endsWith(".mp4", ignoreCase = true)) name else "$name.mp4"
    }

    private fun openInput(context: Context, uri: Uri): InputStream {
        if (uri.scheme == null || uri.scheme == "file") {
            return FileInputStream(uri.path ?: throw IllegalArgumentException("No path in $uri"))
        }
        return context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("Cannot open $uri")
    }

    private fun inputSize(uri: Uri): Long =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path ?: "").length() else -1L
}
