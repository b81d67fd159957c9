package com.veldarix.mobile.util

import android.graphics.BitmapFactory
import com.veldarix.mobile.helper.APPMediator
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Deletes any existing media file with the given name in the app-specific external storage directory
 * and returns a fresh [File] for it.
 *
 * @param imageName The name of the image file (without extension).
 * @param extension The file extension (e.g., "jpg").
 * @return The [File] object representing the media file, or null if it could not be built.
 */
fun getOutputMediaFile(imageName: String, extension: String): File? {
    // Stays null if the second build of the path throws; the caller then gets null.
    var file: File? = null
    val image: File? = try {
        createImageFile(imageName, extension)
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    // Removes any earlier file at this path so the caller writes a fresh file, not leftover
    // content.
    if (image!!.exists()) {
        image.delete()
    }
    try {
        file = createImageFile(imageName, extension)
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return file
}

/**
 * Calculates an appropriate inSampleSize for decoding a bitmap efficiently.
 *
 * @param options The [BitmapFactory.Options] containing image dimensions.
 * @param reqWidth The desired output width.
 * @param reqHeight The desired output height.
 * @return The inSampleSize value to be used for bitmap decoding.
 */
fun calculateInSampleSize(
    options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
): Int {
    // Raw height and width of image
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1

    // Only shrinks when either side exceeds the request. The smaller ratio keeps both sides at or
    // above it: 4000x3000 to 1000x1000 gives 3 and 4, so 3.
    if (height > reqHeight || width > reqWidth) {
        try {
            // A NaN ratio makes roundToInt throw, and the catch returns 1.
            val heightRatio = (height.toFloat() / reqHeight.toFloat()).roundToInt()
            val widthRatio = (width.toFloat() / reqWidth.toFloat()).roundToInt()
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        } catch (e: Exception) {
            e.printStackTrace()
            return inSampleSize
        }

    }
    // Float math keeps large pixel counts from overflowing Int.
    val totalPixels = width.toFloat() * height
    val totalReqPixelsCap = reqWidth * reqHeight * 2.0f

    // Raises the sample size until decoded pixels are at most twice the requested count: 12M
    // pixels at 3 gives 1.33M, under a 2M cap, so 3 stays.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++
    }

    return inSampleSize
}

/**
 * Builds the [File] for an image in the app-specific external storage directory.
 *
 * @param imageName The base name for the image (without extension).
 * @param extension The file extension (e.g., "jpg").
 * @return The [File] object for the image path.
 */
@Throws(IOException::class)
private fun createImageFile(imageName: String?, extension: String?): File {

    return File(
        (APPMediator.getInstance().appSpecificExternalFilePath
                + File.separator + imageName + "." + extension)
    )
}
