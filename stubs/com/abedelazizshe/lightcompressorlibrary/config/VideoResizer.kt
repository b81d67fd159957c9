// Stand-in for the LightCompressor library (com.github.AbedElazizShe:LightCompressor), which is not
// served from Maven Central (JitPack only). Only the members util/CustomVideoCompressor.kt calls,
// with the same parameter names. The video engine is not rebuilt here: the video is passed on
// unchanged (see VideoCompressor).
package com.abedelazizshe.lightcompressorlibrary.config

/** Target frame size of the compressed video (kept only as a value here). */
class VideoResizer private constructor(
    val width: Double,
    val height: Double,
    val stretch: Boolean
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun matchSize(width: Int, height: Int, stretch: Boolean = false): VideoResizer =
            VideoResizer(width.toDouble(), height.toDouble(), stretch)
    }
}
