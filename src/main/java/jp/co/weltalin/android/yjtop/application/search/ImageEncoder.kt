package jp.co.weltalin.android.yjtop.application.search

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/** Encodes a picture for the camera search: JPEG bytes for the search request, PNG Base64 for a result page. */
class ImageEncoder {

    fun toBytes(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }.toByteArray()

    fun toBase64(bitmap: Bitmap): String? {
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        return Base64.encodeToString(png, Base64.NO_WRAP)
    }

    companion object {
        private const val JPEG_QUALITY = 90
    }
}
