// Stand-in for the LightCompressor library (com.github.AbedElazizShe:LightCompressor), which is not
// served from Maven Central (JitPack only). Only the members util/CustomVideoCompressor.kt calls,
// with the same parameter names. The video engine is not rebuilt here: the video is passed on
// unchanged (see VideoCompressor).
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    VERY_HIGH, HIGH, MEDIUM, LOW, VERY_LOW
}
