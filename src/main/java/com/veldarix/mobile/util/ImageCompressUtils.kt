package com.veldarix.mobile.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files

class ImageCompressUtils {

    /**
     * Compresses an image from the given file path.
     *
     * @param imagePath   The file path of the image to be compressed.
     * @param imageName   The name to be assigned to the compressed image file.
     * @param imageQuality The JPEG quality of the compressed image.
     * @param extension   The file extension of the compressed image.
     * @return The file path of the compressed image.
     */
    fun compressImage(imagePath: String?, imageName: String?, imageQuality: Int = 50, extension: String): String
    {

        var path=""
        try {
            // Decode image size
            val boundsOptions = BitmapFactory.Options()
            // The first decode only fills outWidth and outHeight, and the bitmap it returns is
            // null.
            boundsOptions.inJustDecodeBounds = true


            // Read the file as ByteArray
            val file = File(imagePath!!)
            val byteArray: ByteArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.readAllBytes(file.toPath())
            } else {
                file.readBytes() // Kotlin's built-in extension for reading a file
            }
            var bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, boundsOptions);

            var actualHeight = boundsOptions.outHeight
            var actualWidth = boundsOptions.outWidth

            val maxSide: Float = 1024.0f
            val maxCrossSide: Float = 912.0f

            // Width over height. A zero height from an unreadable image makes this infinite or
            // NaN.
            val imgRatio = actualWidth / actualHeight.toFloat()

            val ratio = maxCrossSide / maxSide
            // Fits inside a 912 wide by 1024 tall box. 3000x4000 has a ratio of 0.75, under 0.89,
            // so it becomes 768x1024.
            if (actualHeight > maxSide || actualWidth > maxCrossSide) {
                when {
                    imgRatio < ratio -> {// taller than the target ratio
                        val coff = maxSide / actualHeight
                        actualHeight = maxSide.toInt()
                        actualWidth = (coff * actualWidth).toInt()

                    }

                    // 4000x3000 has a ratio of 1.33, so it becomes 912x684.
                    imgRatio > ratio -> { // wider than the target ratio
                        val coff = maxCrossSide / actualWidth
                        actualWidth = maxCrossSide.toInt()
                        actualHeight = (coff * actualHeight).toInt()
                    }
                    else -> {
                        actualHeight = maxSide.toInt()
                        actualWidth = maxCrossSide.toInt()
                    }
                }
            }
            // To calculate inSampleSize
            boundsOptions.inSampleSize = calculateInSampleSize(boundsOptions, actualWidth, actualHeight)

            // Decode bitmap with inSampleSize set
            boundsOptions.inJustDecodeBounds = false
            boundsOptions.inPurgeable = true
            boundsOptions.inInputShareable = true
            boundsOptions.inTempStorage = ByteArray(16 * 1024)
            try {
                // This decode reads from the path, not byteArray. If it fails, bitmap stays null
                // and the draw below throws into the outer catch before path is set.
                bitmap = BitmapFactory.decodeFile(imagePath, boundsOptions)
            } catch (exception: OutOfMemoryError) {
                exception.printStackTrace()
            }

            var scaledBitmap: Bitmap? = null
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
            } catch (exception: OutOfMemoryError) {
                exception.printStackTrace()
            }

            // outWidth and outHeight now hold the sampled size, so 912/1000 gives 0.912.
            val ratioX = actualWidth / boundsOptions.outWidth.toFloat()
            val ratioY = actualHeight / boundsOptions.outHeight.toFloat()
            val middleX = actualWidth / 2.0f
            val middleY = actualHeight / 2.0f

            val scaleMatrix = Matrix()
            // The bitmap is drawn centred on the canvas and scaled about that centre. 1000x750 at
            // (-44,-33) times 0.912 covers 912x684.
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

            val canvas = Canvas(scaledBitmap!!)
            canvas.setMatrix(scaleMatrix)
            canvas.drawBitmap(bitmap, middleX - bitmap.width / 2, middleY - bitmap.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))

            var rotatedBitmap: Bitmap? = scaledBitmap
            var ei: ExifInterface
            try {
                 ei = ExifInterface(imagePath)

                val orientation: Int = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED
                )

                Log.d("EXIF", "Exif: $orientation")
                val matrix = Matrix()
                // EXIF 6, 3 and 8 mean rotate 90, 180 and 270. Any other value, including 0 when
                // the tag is absent, keeps an identity matrix and only copies the bitmap.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        matrix.postRotate(90f)
                        Log.d("EXIF", "Exif: $orientation")
                    }

                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        matrix.postRotate(180f)
                        Log.d("EXIF", "Exif: $orientation")
                    }

                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        matrix.postRotate(270f)
                        Log.d("EXIF", "Exif: $orientation")
                    }
                }
                // A 90 or 270 degree turn swaps the output width and height.
                rotatedBitmap = Bitmap.createBitmap(
                    scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height,
                    matrix, true
                )
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null imageName makes the next line throw into the outer catch, so no path is
            // returned.
            val outFile= imageName?.let { getOutputMediaFile(it, extension) }
            val outPath = outFile!!.absolutePath
            val out: FileOutputStream
            try {
                out = FileOutputStream(outPath)
                val written = out.use {
                    // Always JPEG, whatever extension says.
                    rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, imageQuality, it)
                }
                if (written) path = outPath
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set only after a successful write, so a failed write returns an empty path.
        return path

    }

    /**
     * Compresses an image from the given file path.
     *
     * @param imagePath   The file path of the image to be compressed.
     * @param imageName   The name to be assigned to the compressed image file.
     * @param extension   The file extension of the compressed image.
     * @return The file path of the compressed image.
     */
    fun compressImage(imagePath: String?, imageName: String?, extension: String): String
    {
        // Fixed quality of 50 for callers that don't pass one.
        return compressImage(imagePath, imageName, 50, extension)

    }
}
