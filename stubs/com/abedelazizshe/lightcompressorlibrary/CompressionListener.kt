// Stand-in for the LightCompressor library (com.github.AbedElazizShe:LightCompressor), which is not
// served from Maven Central (JitPack only). Only the members util/CustomVideoCompressor.kt calls,
// with the same parameter names. The video engine is not rebuilt here: the video is passed on
// unchanged (see VideoCompressor).
package com.abedelazizshe.lightcompressorlibrary

interface CompressionListener {
    fun onProgress(index: Int, percent: Float)

    fun onStart(index: Int)

    fun onSuccess(index: Int, size: Long, path: String?)

    fun onFailure(index: Int, failureMessage: String)

    fun onCancelled(index: Int)
}
