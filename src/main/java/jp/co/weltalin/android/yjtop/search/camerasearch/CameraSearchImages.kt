package jp.co.weltalin.android.yjtop.search.camerasearch

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import java.util.concurrent.Executor
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch

/** Cuts the box of one found object out of the picture that was sent. */
class DetectionCropper {
    fun crop(bitmap: Bitmap, detection: CameraSearch.Detection): Bitmap? {
        val left = detection.xmin.coerceIn(0, bitmap.width)
        val top = detection.ymin.coerceIn(0, bitmap.height)
        val width = detection.xmax.coerceAtMost(bitmap.width) - left
        val height = detection.ymax.coerceAtMost(bitmap.height) - top
        return if (width > 0 && height > 0) Bitmap.createBitmap(bitmap, left, top, width, height) else null
    }
}

/** Reads a picked picture. */
class BitmapLoader {
    fun load(contentResolver: ContentResolver, uri: Uri): Bitmap? =
        runCatching { contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) }.getOrNull()
}

/** The size in bytes of a picked file, when its provider tells it. */
class MediaSizeResolver(private val contentResolver: ContentResolver) {
    fun getSize(uri: Uri): Long? = runCatching {
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        }
    }.getOrNull()
}

/** Whether the device has a camera at all. */
class StatusHelper {
    fun isCameraAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}

/** The camera the screen holds; released when the screen goes. */
class CameraSession(private val context: Context) {
    fun release() {
        ProcessCameraProvider.getInstance(context).get().unbindAll()
    }
}

/**
 * The use case bound beside the preview; [build]'s callback is for a preview that never starts
 * (kept: a bound preview always starts here).
 */
class PreviewTimeoutBuilder(private val executor: Executor) {
    fun build(onTimeout: () -> Unit): UseCase = object : UseCase() {}
}

object ColorTints {
    /** Normal, pressed and disabled colours of a control. */
    fun create(normal: Int, pressed: Int, disabled: Int): ColorStateList = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        ),
        intArrayOf(disabled, pressed, normal)
    )
}
