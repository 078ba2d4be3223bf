/*
 * Turns the current radar map snapshot into a shareable JPEG and returns a content Uri for it.
 * createShareImageUri takes a bitmap from MapboxManager and, on the main thread, draws a watermark
 * and then a title and time overlay onto it. It then writes the result to a cleared cache folder
 * on the IO dispatcher. Title, label and date visibility are all chosen by switching on
 * RadarViewModel's current mode and reading that mode's own view model.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.share

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.text.format.DateFormat
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.common.R.attr
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapboxManager
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.SnowDepthViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.WindViewModel
import jp.co.weltalin.android.weather.feature.common.ui.ThemeUtils
import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.feature.radar.databinding.ShareOverlayBinding
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ShareImageCreator(
    private val activity: FragmentActivity,
    private val binding: ActivityRadarBinding,
) {

    /**
     * These are lazy delegates scoped to the activity, so they resolve to the same view model
     * instances the radar screen uses, and they read its live state at share time.
     */
    private val radarViewModel by activity.viewModels<RadarViewModel>()
    private val rainViewModel by activity.viewModels<RainViewModel>()
    private val windViewModel by activity.viewModels<WindViewModel>()
    private val lightningViewModel by activity.viewModels<LightningViewModel>()
    private val typhoonViewModel by activity.viewModels<TyphoonViewModel>()
    private val rainSnowViewModel by activity.viewModels<RainSnowViewModel>()
    private val snowDepthViewModel by activity.viewModels<SnowDepthViewModel>()

    private val resources: Resources = activity.resources

    /**
     * Returns a failure if the map snapshot fails or the save step returns null; the
     * NullPointerException only marks that null save. decorate runs before saving because it draws
     * onto the same bitmap that is then compressed.
     */
    suspend fun createShareImageUri(mapboxManager: MapboxManager): Result<Uri> {
        val bitmap = mapboxManager.makeShareImage().getOrElse {
            return Result.failure(it)
        }

        val decorated = decorate(bitmap)
        val uri = saveBitmapAndGetUri(decorated, getShareDirectory()) ?: return Result.failure(NullPointerException())
        return Result.success(uri)
    }

    private fun createOverlay(): ShareOverlayBinding {
        // Inflating with attachToRoot true adds the overlay to the live activity layout so that it
        // gets measured and laid out. decorate must remove it again after drawing, or it stays
        // visible on screen.
        val binding = ShareOverlayBinding.inflate(activity.layoutInflater, this.binding.root, true)

        binding.title.text = getModeTitle()
        // The label is built from the mode's format string even when the time text is empty.
        binding.subtitle.text = formatDateTimeLabel(getDateTimeText())

        // 現在時刻では非表示
        binding.datetimeStatus.visibility = if (isDateTimeVisible()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        return binding
    }

    /**
     * Deletes everything from earlier shares before each new image, so only the newest file exists
     * and any Uri handed out before now points to a deleted file.
     */
    private fun getShareDirectory(): File {
        val dir = File(activity.externalCacheDir, "zoomradar/share/")
        dir.deleteRecursively()
        dir.mkdirs()
        return dir
    }

    /**
     * Draws straight onto the bitmap passed in rather than a copy, so the Canvas constructor needs
     * it to be mutable. The watermark goes down first and the overlay is painted over it.
     */
    private suspend fun decorate(original: Bitmap) = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<Bitmap> { continuation ->
            val canvas = Canvas(original)

            drawWatermark(canvas)

            val overlay = createOverlay()
            val overlayRoot = overlay.root

            // A freshly inflated overlay normally has no size yet, so this branch only runs when a
            // layout pass has already finished. Otherwise drawing waits for the first layout
            // change.
            if (overlayRoot.isLaidOut && !overlayRoot.isLayoutRequested) {
                canvas.save()
                // Shifts the canvas so the overlay's bottom edge meets the bitmap's bottom edge.
                // For example, a 1920 px bitmap with a 300 px overlay translates by 1620.
                canvas.translate(0f, (canvas.height - overlayRoot.height).toFloat())
                overlay.root.draw(canvas)
                canvas.restore()
                binding.root.removeView(overlay.root)
                continuation.resume(original)
            } else {
                overlayRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first so the draw and resume happen only
                        // once, even if layout changes again.
                        view.removeOnLayoutChangeListener(this)

                        canvas.save()
                        canvas.translate(0f, (canvas.height - view.height).toFloat())
                        overlay.root.draw(canvas)
                        canvas.restore()
                        // The view is removed only after it has been drawn, because the draw needs
                        // its laid-out height.
                        binding.root.removeView(overlay.root)
                        continuation.resume(original)
                    }
                })
            }
        }
    }

    private fun drawWatermark(canvas: Canvas) {
        val padding = resources.getDimension(R.dimen.share_watermark_margin)
        val typhoonLegendPadding = resources.getDimension(R.dimen.share_watermark_bottom_margin)
        // With textAlign RIGHT, x is where the text ends. For example, a 1080 px canvas with a 16
        // px margin ends the text at 1064.
        val x = canvas.width - padding
        // Raises the baseline by the bottom margin plus the padding above the canvas bottom.
        val y = canvas.height - typhoonLegendPadding - padding
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = resources.getDimension(R.dimen.share_watermark_text_size)
            textAlign = Paint.Align.RIGHT
        }
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.share_watermark_stroke_width)
            color = ThemeUtils.getColor(activity, attr.colorTextStroke)
        }
        // The same text is drawn twice at the same spot, first as a stroke and then as a fill on
        // top, which gives an outlined label.
        canvas.drawText(resources.getString(R.string.share_watermark), x, y, paint)
        paint.apply {
            style = Paint.Style.FILL
            color = ThemeUtils.getColor(activity, attr.colorTextFill)
        }
        canvas.drawText(resources.getString(R.string.share_watermark), x, y, paint)
    }

    // 現在地図に適用されている時刻を取得する
    private fun getDateTimeText(): String {
        // This when has no else branch, so the compiler requires it to cover every RadarMode
        // value. A null timestamp becomes an empty string below.
        val timestamp = when (radarViewModel.currentMode()) {
            RadarMode.TYPHOON -> typhoonViewModel.getTimestamp()
            RadarMode.RAIN -> rainViewModel.getCurrentTime()
            RadarMode.WIND -> windViewModel.currentSheetTimeMillis()
            RadarMode.LIGHTNING -> lightningViewModel.getSheetTime()
            RadarMode.RAIN_SNOW -> rainSnowViewModel.getCurrentTime()
            RadarMode.SNOW_DEPTH -> snowDepthViewModel.getCurrentLayerTime()
        }
        return timestamp?.let {
            // The pattern uses a 24-hour hour and does not zero-pad the month, day or hour.
            DateFormat.format("yyyy/M/d H:mm", it).toString()
        } ?: ""
    }

    /**
     * TYPHOON and any mode not listed fall to 0, which isDateTimeVisible treats as hidden.
     */
    private fun getModeIndex() = when (radarViewModel.currentMode()) {
        RadarMode.RAIN -> rainViewModel.getCurrentOffset()
        RadarMode.WIND -> windViewModel.currentWindOffset()
        RadarMode.LIGHTNING -> lightningViewModel.getSheetOffset()
        RadarMode.RAIN_SNOW -> rainSnowViewModel.getOffset()
        RadarMode.SNOW_DEPTH -> snowDepthViewModel.getCurrentOffset()
        else -> 0
    }

    /**
     * Each mode has its own format string with the time text inserted; the else branch gives an
     * empty label.
     */
    private fun formatDateTimeLabel(dateTimeText: String) = when (radarViewModel.currentMode()) {
        RadarMode.TYPHOON -> resources.getString(R.string.share_datetime_typhoon, dateTimeText)
        RadarMode.RAIN -> resources.getString(R.string.share_datetime_rain, dateTimeText)
        RadarMode.WIND -> resources.getString(R.string.share_datetime_wind, dateTimeText)
        RadarMode.LIGHTNING -> resources.getString(R.string.share_datetime_lightning, dateTimeText)
        RadarMode.RAIN_SNOW -> resources.getString(R.string.share_datetime_rain_snow, dateTimeText)
        RadarMode.SNOW_DEPTH -> resources.getString(R.string.share_datetime_snow_depth, dateTimeText)
        else -> ""
    }

    /**
     * Each mode has its own title string; the else branch gives an empty title.
     */
    private fun getModeTitle(): String {
        return when (radarViewModel.currentMode()) {
            RadarMode.TYPHOON -> resources.getString(R.string.share_title_typhoon)
            RadarMode.RAIN -> resources.getString(R.string.share_title_rain)
            RadarMode.WIND -> resources.getString(R.string.share_title_wind)
            RadarMode.LIGHTNING -> resources.getString(R.string.share_title_lightning)
            RadarMode.RAIN_SNOW -> resources.getString(R.string.share_title_rain_snow)
            RadarMode.SNOW_DEPTH -> resources.getString(R.string.share_title_snow_depth)
            else -> ""
        }
    }

    // 現在時刻の場合は日時を表示しない
    private fun isDateTimeVisible() = !(radarViewModel.currentMode() == RadarMode.TYPHOON || getModeIndex() <= 0)

    /**
     * Any exception from writing the file or building the Uri is caught and turned into null,
     * which createShareImageUri reports as a failure.
     */
    private suspend fun saveBitmapAndGetUri(bitmap: Bitmap, dir: File) = withContext(Dispatchers.IO) {
        runCatching {
            // Names the file after the current epoch milliseconds, so repeated shares do not clash
            // within the cleared folder.
            val path = File(dir, System.currentTimeMillis().toString() + ".jpeg")
            FileOutputStream(path).use { outStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
            }

            // The authority is the package name plus ".fileprovider". It has to match a
            // FileProvider declared in the app manifest that covers this external cache path.
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", path)
        }.getOrNull()
    }
}
