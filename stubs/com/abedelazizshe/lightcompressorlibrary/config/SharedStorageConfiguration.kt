// Stand-in for the LightCompressor library (com.github.AbedElazizShe:LightCompressor), which is not
// served from Maven Central (JitPack only). Only the members util/CustomVideoCompressor.kt calls,
// with the same parameter names. The video engine is not rebuilt here: the video is passed on
// unchanged (see VideoCompressor).
package com.abedelazizshe.lightcompressorlibrary.config

import android.content.Context
import android.os.Environment
import java.io.File

/** Saves into the shared folder [saveAt], inside [subFolderName] when given. */
class SharedStorageConfiguration(
    val saveAt: SaveLocation? = null,
    val subFolderName: String? = null
) : StorageConfiguration {

    override fun createFileToSave(context: Context, videoName: String): File {
        val type = when (saveAt) {
            SaveLocation.pictures -> Environment.DIRECTORY_PICTURES
            SaveLocation.downloads -> Environment.DIRECTORY_DOWNLOADS
            else -> Environment.DIRECTORY_MOVIES
        }
        var dir = Environment.getExternalStoragePublicDirectory(type)
        if (!subFolderName.isNullOrEmpty()) {
            dir = File(dir, subFolderName)
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, videoName)
    }
}
