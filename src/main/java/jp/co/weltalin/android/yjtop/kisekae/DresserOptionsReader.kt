package jp.co.weltalin.android.yjtop.kisekae

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import java.io.File

/**
 * Reads one dresser's options for the Compose skin: `image` (with `checkedImage` or `pressedImage` for the second
 * state) names a file under the theme folder's `image/`, `color` is a colour string, `visibility` is
 * visible/invisible/gone, `activation` true/false, `tag` a text. A missing or unreadable value gives null.
 */
class DresserOptionsReader(private val options: Map<String, String>) {

    fun activation(): Boolean = options["activation"].toBoolean()

    fun decodeBitmap(directory: File): Bitmap? = decode(directory, "image")

    /** The image scaled to [height] pixels high, keeping its aspect ratio. */
    fun decodeScaledBitmap(directory: File, height: Int): Bitmap? = decodeBitmap(directory)?.let {
        if (height <= 0 || it.height == 0) it
        else Bitmap.createScaledBitmap(it, maxOf(1, it.width * height / it.height), height, true)
    }

    fun foregroundColor(): Int? = options["color"]?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    fun decodeCheckedBitmaps(directory: File): Pair<Bitmap, Bitmap?>? =
        decodeBitmap(directory)?.let { it to decode(directory, "checkedImage") }

    fun decodePressedBitmaps(directory: File): Pair<Bitmap, Bitmap?>? =
        decodeBitmap(directory)?.let { it to decode(directory, "pressedImage") }

    fun visibility(): Int? = when (options["visibility"]) {
        "visible" -> View.VISIBLE
        "invisible" -> View.INVISIBLE
        "gone" -> View.GONE
        else -> null
    }

    fun tag(): String? = options["tag"]

    private fun decode(directory: File, key: String): Bitmap? =
        options[key]?.let { File(directory, "image/$it") }?.takeIf { it.isFile }?.inputStream()?.use { BitmapFactory.decodeStream(it) }
}
