/*
 * Shows rendered wind-distribution images on the map as one Mapbox raster layer fed by an image
 * source, with one image manager per wind model. Each manager renders grids into byte arrays on
 * its own background HandlerThread, caches them by time, and hands results to the main thread.
 * showImage then swaps the source's image and corner coordinates and raises the layer's opacity.
 * updateWindInfo must run first, since it builds the managers and the per-model corner lists;
 * setStyle and setWindMode together decide whether the source and layer exist on the current
 * style.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.distribution

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.mapbox.bindgen.DataRef
import com.mapbox.maps.Image
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.rasterLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.imageSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import jp.co.weltalin.android.weather.core.radar.map.wind.WindModel
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapProjection
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addLayerAtAnchor
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.addStyleSource
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.core.radar.map.wind.WindInfo
import jp.co.weltalin.android.weather.core.radar.map.wind.WindMesh
import java.nio.ByteBuffer
import java.util.EnumMap
import kotlin.math.ceil

internal class WindDistributionLayer {

    private var style: Style? = null
    /**
     * Remembered so that setStyle can add the source and layer again to a newly supplied style.
     */
    private var windMode: Boolean = false
    /**
     * Empty until updateWindInfo runs, so hasImage, prepareMesh and showImage do nothing before
     * then.
     */
    private val imageManagers = EnumMap<WindModel, DistributionImageManager>(WindModel::class.java)
    /**
     * Updated by showImage and read when the source is rebuilt, so a new style starts at the
     * corners of the last model shown.
     */
    private var selectedModel = WindModel.MSM
    private var msmCoordinates: List<List<Double>> = worldBounds
    private var gsmCoordinates: List<List<Double>> = worldBounds

    private fun removeWindLayers(style: Style) {
        style.removeStyleLayer(LAYER_ID)
        style.removeStyleSource(SOURCE_ID)
    }

    private fun setSourceAndLayerIfAbsent(style: Style) {
        // The method stops here when the source already exists, so the layer check below only runs
        // after the source has just been added.
        if (style.styleSources.any { it.id == SOURCE_ID }) return
        style.addStyleSource(
            imageSource(SOURCE_ID) {
                val coordinates = when (selectedModel) {
                    WindModel.MSM -> msmCoordinates
                    else -> gsmCoordinates
                }
                coordinates(coordinates)
            }
        )
        style.updateStyleImageSourceImage(SOURCE_ID, emptyImage)
        if (style.styleLayers.any { it.id == LAYER_ID }) return
        style.addLayerAtAnchor(
            rasterLayer(LAYER_ID, SOURCE_ID) {
                // The layer is added fully transparent; it becomes visible only through showLayer
                // once a real image has been set.
                rasterOpacity(0.0)
            },
            "yj_weather_wind_map_anchor"
        )
    }

    private fun showLayer() {
        style?.getLayerAs<RasterLayer>(LAYER_ID)?.rasterOpacity(1.0)
    }

    private fun toCornerCoordinates(modelProperties: WindInfo.ModelProperties): List<List<Double>> {
        return with(modelProperties) {
            // Corners are listed as top-left, top-right, bottom-right, bottom-left, with endLat as
            // the upper edge and startLat as the lower one.
            listOf(
                listOf(startLon, endLat),
                listOf(endLon, endLat),
                listOf(endLon, startLat),
                listOf(startLon, startLat)
            )
        }
    }

    fun releaseImageManagers() {
        imageManagers.values.forEach(DistributionImageManager::release)
        imageManagers.clear()
    }

    fun hasImage(model: WindModel, time: Long): Boolean {
        return imageManagers[model]?.hasCachedImage(time) == true
    }

    fun hideLayer() {
        style?.getLayerAs<RasterLayer>(LAYER_ID)?.rasterOpacity(0.0)
    }

    fun prepareMesh(mesh: WindMesh) {
        imageManagers[mesh.model]?.prepareCache(mesh)
    }

    fun setWindMode(isWindMode: Boolean) {
        this.windMode = isWindMode
        val style = style ?: return
        if (isWindMode) setSourceAndLayerIfAbsent(style) else removeWindLayers(style)
    }

    fun setStyle(newStyle: Style?) {
        // The source and layer are removed from the old style before it is replaced, so they are
        // not left on a style this class no longer tracks.
        style?.let { removeWindLayers(it) }
        style = newStyle
        if (windMode) newStyle?.let { setSourceAndLayerIfAbsent(it) }
    }

    fun showImage(mesh: WindMesh, finishedCallback: () -> Unit) {
        // finishedCallback is called only when a source exists; the callback never runs if the
        // style is null, the source is missing or generation returns null.
        imageManagers[mesh.model]?.selectImage(mesh) { image ->
            selectedModel = mesh.model
            val style = style ?: return@selectImage AppLogger.warn("@show style is null.")
            val source = this.style?.getSourceAs<ImageSource>(SOURCE_ID)
            source?.let {
                val coordinates = when (mesh.model) {
                    WindModel.MSM -> msmCoordinates
                    else -> gsmCoordinates
                }
                // The layer is hidden before the corners move, so the previous model's image is
                // never drawn over the new bounds before its replacement is set.
                if (it.coordinates != coordinates) {
                    hideLayer()
                    it.coordinates(coordinates)
                }
                style.updateStyleImageSourceImage(SOURCE_ID, image)
                showLayer()
                AppLogger.debug("Show image. model: %s, date: %s", mesh.model, mesh.time)
                finishedCallback()
            }
        }
    }

    fun updateWindInfo(windInfo: WindInfo?) {
        // The old managers are released first; with a null windInfo none remain, while the corner
        // lists keep their previous values.
        imageManagers.values.forEach(DistributionImageManager::release)
        imageManagers.clear()
        if (windInfo == null) return
        this.msmCoordinates = windInfo.msm.let(::toCornerCoordinates)
        this.gsmCoordinates = windInfo.gsm.let(::toCornerCoordinates)
        WindModel.entries.forEach { model ->
            imageManagers[model] = windInfo.propertiesOf(model)
                .let { DistributionImageManager(it) }
                .also { it.start() }
        }
    }

    private class DistributionImageManager(
        private val modelProperties: WindInfo.ModelProperties,
        private val imageCache: ImageCache = ImageCache(getImageSize(modelProperties.model)),
    ) {
        private lateinit var generator: ImageGenerator
        /**
         * identityHashCode gives each manager's thread its own name.
         */
        private val renderingThread = HandlerThread("GLOffScreen_${System.identityHashCode(this)}")

        /**
         * The handler is lazy because a HandlerThread has a looper only after start(); start()
         * runs the thread before this is first read.
         */
        private val renderingHandler: Handler by lazy { Handler(renderingThread.looper) }
        private val mainHandler = Handler(Looper.getMainLooper())

        private val width: Int = modelProperties.lonPoints

        // Row count of the grid after projecting its latitude span
        private val height: Int = when (modelProperties.model) {
            WindModel.MSM -> {
                val top = MapProjection.latitudeToY(modelProperties.startLat, 1.0)
                val bottom = MapProjection.latitudeToY(modelProperties.endLat, 1.0)
                val step = MapProjection.latitudeToY(modelProperties.startLat + modelProperties.latStep, 1.0) - top
                ceil((bottom - top) / step).toInt()
            }

            else -> {
                val top = MapProjection.latitudeToY(modelProperties.startLat, 1.0)
                val bottom = MapProjection.latitudeToY(modelProperties.endLat, 1.0)
                val zero = MapProjection.latitudeToY(0.0, 1.0)
                val step = MapProjection.latitudeToY(modelProperties.latStep, 1.0) - zero
                ceil((bottom - top) / step).toInt()
            }
        }

        fun start() {
            renderingThread.start()
            // Posting initialisation to the same handler means every later posted generate or
            // release runs after the generator exists.
            renderingHandler.post {
                generator = ImageGenerator(modelProperties, width, height)
                generator.initialize()
            }
        }

        fun release() {
            // release is queued before quitSafely, so it still runs after the generation tasks
            // already queued.
            renderingHandler.post { generator.release() }
            imageCache.clear()
            renderingThread.quitSafely()
        }

        fun hasCachedImage(time: Long): Boolean = imageCache.contains(time)
        fun prepareCache(mesh: WindMesh) {
            // This check runs on the caller's thread, while the put happens later on the rendering
            // thread.
            if (imageCache.contains(mesh.time)) return
            renderingHandler.post {
                val array = generator.generate(mesh) ?: return@post
                imageCache.put(mesh.time, array)
                AppLogger.debug(
                    "@prepareCache: cacheSize: %,d B",
                    imageCache.sizeInBytes()
                )
            }
        }

        fun selectImage(mesh: WindMesh, callback: (Image) -> Unit) {
            getOrGenerate(mesh) { array ->
                callback(
                    Image(
                        width, height,
                        ByteBuffer.allocateDirect(array.size).also { it.put(array) }.let(::DataRef)
                    )
                )
            }
        }

        private fun getOrGenerate(mesh: WindMesh, callback: (ByteArray) -> Unit) {
            val cached = imageCache.get(mesh.time)
            // A cache hit runs the callback at once on the caller's thread; a miss delivers it
            // later through mainHandler.
            if (cached != null) {
                callback(cached)
                return
            }

            renderingHandler.post {
                // When generate returns null, nothing is cached and the callback is never called.
                val array = generator.generate(mesh) ?: return@post
                // The result is posted to the main thread before it is cached on the rendering
                // thread.
                mainHandler.post { callback(array) }
                imageCache.put(mesh.time, array)
                AppLogger.debug(
                    "@getOrGenerate: cacheSize: %,d B",
                    imageCache.sizeInBytes()
                )
            }
        }
    }

    companion object {

        private const val LAYER_ID = "WIND_DISTRIBUTION_LAYER"
        private const val SOURCE_ID = "WIND_DISTRIBUTION_SOURCE"

        private val worldBounds = listOf(
            listOf(-180.0, 90.0),
            listOf(180.0, 90.0),
            listOf(180.0, -90.0),
            listOf(-180.0, -90.0)
        )

        // 1x1 fully transparent placeholder shown until a real image arrives
        private val emptyImage = ByteBuffer.allocateDirect(4)
            .also { it.put(byteArrayOf(0x00, 0x00, 0x00, 0x00)) }
            .let(::DataRef)
            .let { Image(1, 1, it) }

        /**
         * The value returned for each model becomes the argument passed to that manager's
         * ImageCache.
         */
        private fun getImageSize(model: WindModel): Int {
            return when (model) {
                WindModel.MSM -> 0x100000
                WindModel.GSM -> 0x300000
            }
        }
    }
}
