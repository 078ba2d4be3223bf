/*
 * Builds the text and link shared for the current radar mode and starts the share flow. share
 * reads the mode once, builds a "label URL" text for it, then either shares that text straight
 * away (typhoon in fullscreen) or renders a map image and opens ShareRadarDialog, falling back to
 * plain text when the image fails. The per-mode URL builders take camera state from RadarViewModel
 * and the displayed frame from the mode's own view model, fetched through activity.viewModels, so
 * they read the activity-scoped instances. getShareSubject is a separate public path that pairs a
 * mode title with a fixed short link.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.share

import jp.co.weltalin.android.weather.feature.radar.databinding.ActivityRadarBinding
import jp.co.weltalin.android.weather.feature.common.ui.ToastUtil
import android.content.Context
import android.net.Uri
import android.text.format.DateFormat
import androidx.activity.viewModels
import androidx.core.app.ShareCompat
import androidx.fragment.app.FragmentActivity
import com.mapbox.maps.CameraState
import jp.co.weltalin.android.weather.core.radar.RadarMode
import jp.co.weltalin.android.weather.feature.radar.R
import jp.co.weltalin.android.weather.feature.radar.impl.RadarViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapboxManager
import jp.co.weltalin.android.weather.feature.radar.impl.mode.LightningViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainSnowViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.RainViewModel
import jp.co.weltalin.android.weather.feature.radar.impl.mode.TyphoonViewModel
import jp.co.weltalin.android.weather.tool.util.extension.format

/**
 * Holds no state; every value is read from the passed activity, view models and binding on each
 * call.
 */
internal object ShareRadar {

    suspend fun share(
        activity: FragmentActivity,
        viewModel: RadarViewModel,
        binding: ActivityRadarBinding,
        mapboxManager: MapboxManager,
        isFullscreen: Boolean,
    ) {
        // The mode is read once so the text, the image dialog and the fallback all describe the
        // same mode even if it changes during the suspending image step.
        val mode = viewModel.currentMode()
        val shareText = buildShareText(activity, viewModel, mode)

        // Typhoon in fullscreen skips image creation and goes straight to the text chooser.
        if (mode == RadarMode.TYPHOON && isFullscreen) {
            shareAsText(activity, shareText)
            return
        }

        // createShareImageUri returns a Result; on success the dialog gets the image URI together
        // with the mode and the prebuilt text.
        ShareImageCreator(activity, binding).createShareImageUri(mapboxManager)
            .onSuccess { imageUri ->
                ShareRadarDialog.show(activity, imageUri, mode, shareText)
            }
            .onFailure {
                ToastUtil.show(activity, R.string.share_image_error)
                // Wind and snow depth build an empty share text, so for them a failed image ends
                // with only the toast.
                if (mode != RadarMode.WIND && mode != RadarMode.SNOW_DEPTH) {
                    shareAsText(activity, shareText)
                }
            }
    }

    /**
     * Yields "label URL" for the four modes with web pages; WIND and SNOW_DEPTH yield an empty
     * string, which share relies on to skip the text fallback.
     */
    private fun buildShareText(
        activity: FragmentActivity,
        viewModel: RadarViewModel,
        mode: RadarMode,
    ): String {
        return when (mode) {
            RadarMode.RAIN -> "${getModeLabel(activity, mode)} ${makeShareUrlForRain(activity, viewModel)}"
            RadarMode.TYPHOON -> "${getModeLabel(activity, mode)} ${makeShareUrlForTyphoon(activity)}"
            RadarMode.LIGHTNING -> "${getModeLabel(activity, mode)} ${makeShareUrlForLightning(activity, viewModel)}"
            RadarMode.RAIN_SNOW -> "${getModeLabel(activity, mode)} ${makeShareUrlForRainSnow(activity, viewModel)}"
            RadarMode.WIND, RadarMode.SNOW_DEPTH -> ""
        }
    }

    /**
     * Typhoon uses a label string distinct from its title in getModeTitle; the other labels match
     * their titles.
     */
    private fun getModeLabel(context: Context, mode: RadarMode): String = when (mode) {
        RadarMode.RAIN -> context.getString(R.string.share_rain)
        RadarMode.TYPHOON -> context.getString(R.string.share_typhoon_label)
        RadarMode.RAIN_SNOW -> context.getString(R.string.share_rain_snow)
        RadarMode.LIGHTNING -> context.getString(R.string.share_lightning)
        RadarMode.WIND, RadarMode.SNOW_DEPTH -> ""
    }

    private fun shareAsText(activity: FragmentActivity, text: String) {
        ShareCompat.IntentBuilder(activity)
            .setText(text)
            .setType("text/plain")
            .startChooser()
    }

    /**
     * Unlike buildShareText, this covers all six modes and needs no camera state or view model,
     * just a title, a space and a fixed link.
     */
    fun getShareSubject(context: Context, mode: RadarMode): String {
        return "${getModeTitle(context, mode)} ${getModeUrl(mode)}"
    }

    private fun getModeTitle(context: Context, mode: RadarMode): String = when (mode) {
        RadarMode.RAIN -> context.getString(R.string.share_rain)
        RadarMode.TYPHOON -> context.getString(R.string.share_typhoon_title)
        RadarMode.WIND -> context.getString(R.string.share_wind)
        RadarMode.LIGHTNING -> context.getString(R.string.share_lightning)
        RadarMode.RAIN_SNOW -> context.getString(R.string.share_rain_snow)
        RadarMode.SNOW_DEPTH -> context.getString(R.string.share_snow_depth)
    }

    /**
     * One fixed link per mode, independent of map position or frame time.
     */
    private fun getModeUrl(mode: RadarMode): String = when (mode) {
        RadarMode.RAIN -> "https://yahoo.jp/V9ykJN"
        RadarMode.TYPHOON -> "https://yahoo.jp/dcGuqz"
        RadarMode.WIND -> "https://yahoo.jp/9IZf72"
        RadarMode.LIGHTNING -> "https://yahoo.jp/AiGgC3"
        RadarMode.RAIN_SNOW -> "https://yahoo.jp/tLEfS7"
        RadarMode.SNOW_DEPTH -> "https://yahoo.jp/w8-3Qr"
    }

    fun makeShareUrlForRain(activity: FragmentActivity, viewModel: RadarViewModel): String {
        val baseUrl = "https://weather.weltalin.co.jp/weather/zoomradar/"
        // With no camera state or no loaded layer set, the bare base URL is shared; a layer set
        // whose findEntry returns null still yields lat/lon/z but no t.
        val cameraState = viewModel.lastCameraState() ?: return baseUrl
        val rainVm = activity.viewModels<RainViewModel>().value
        val layerSet = rainVm.getCurrentLayerSet() ?: return baseUrl
        val entry = layerSet.findEntry(rainVm.getCurrentOffset())
        return buildShareUrl(baseUrl, cameraState, entry?.time)
    }

    fun makeShareUrlForTyphoon(activity: FragmentActivity): String {
        val baseUrl = "https://typhoon.weltalin.co.jp/weather/jp/typhoon/"
        val vm = activity.viewModels<TyphoonViewModel>().value
        val layerId = vm.layerId
        // An empty layerId shares the base page; otherwise the page is baseUrl plus layerId plus
        // ".html".
        val url = if (layerId.isEmpty()) baseUrl else "${baseUrl}${layerId}.html"
        val time = vm.getTimestamp()
        // The ot parameter is 14 digits, year through second on a 24-hour clock, and is added only
        // when a timestamp exists and the layer set is not empty.
        return if (time != null && !vm.isLayerSetEmpty()) {
            Uri.parse(url).buildUpon().appendQueryParameter(
                "ot",
                DateFormat.format("yyyyMMddHHmmss", time).toString()
            ).build().toString()
        } else {
            url
        }
    }

    fun makeShareUrlForLightning(activity: FragmentActivity, viewModel: RadarViewModel): String {
        val baseUrl = "https://weather.weltalin.co.jp/weather/zoomradar/lightning/"
        val cameraState = viewModel.lastCameraState() ?: return baseUrl
        val lightningVm = activity.viewModels<LightningViewModel>().value
        // Lightning reads its cached layer set and the sheet offset, where rain uses the current
        // layer set and current offset.
        val layerSet = lightningVm.getCachedLayerSet() ?: return baseUrl
        val entry = layerSet.findEntry(lightningVm.getSheetOffset())
        return buildShareUrl(baseUrl, cameraState, entry?.time)
    }

    fun makeShareUrlForRainSnow(activity: FragmentActivity, viewModel: RadarViewModel): String {
        val baseUrl = "https://weather.weltalin.co.jp/weather/zoomradar/rainsnow/"
        val cameraState = viewModel.lastCameraState() ?: return baseUrl
        val rainSnowVm = activity.viewModels<RainSnowViewModel>().value
        // Rain/snow reads the latest layer set and plain offset; the fallbacks match the rain
        // case.
        val layerSet = rainSnowVm.getLatestLayerSet() ?: return baseUrl
        val frame = layerSet.findEntry(rainSnowVm.getOffset())
        return buildShareUrl(baseUrl, cameraState, frame?.time)
    }

    /**
     * Parameters are appended in the order lat, lon, z, then optional t, each passed through
     * appendQueryParameter, which encodes the value.
     */
    private fun buildShareUrl(baseUrl: String, cameraState: CameraState, timeString: String?): String {
        val builder = Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("lat", "%.3f".format(cameraState.center.latitude()))
            .appendQueryParameter("lon", "%.3f".format(cameraState.center.longitude()))
            .appendQueryParameter("z", "%.1f".format(cameraState.zoom.coerceAtMost(12.0)))
        // A null time leaves t out entirely rather than adding an empty parameter.
        timeString?.let { builder.appendQueryParameter("t", it) }
        return builder.build().toString()
    }
}
