/*
 * Shows a wind distribution raster over a Mapbox style through one image source and one raster
 * layer, whose corner coordinates follow whichever wind model is being shown. updateWindInfo must
 * run first: it builds one DistributionImageManager per model. Each manager owns a HandlerThread
 * on which a WindImageGenerator renders meshes into byte arrays that are cached by mesh time. show
 * asks the manager for a mesh's image, resets the source bounds if the model changed, swaps in the
 * image and makes the layer opaque. The source and layer exist only while wind mode is on and a
 * style is set.
 */
package jp.co.weltalin.android.weather.ui.zoomradar.mapbox.wind.distribution

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.mapbox.maps.Image
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.rasterLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.sources.generated.ImageSource
import com.mapbox.maps.extension.style.sources.generated.imageSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import java.util.EnumMap
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindModel
import kotlin.math.ceil
import logging.Logger
import maputil.MercatorProjection
import maputil.addImageSource
import maputil.addLayerAbove
import maputil.removeLayerIfExists
import maputil.removeSourceIfExists

class WindDistributionLayer {

    companion object {
        private const val WIND_DISTRIBUTION_SOURCE_ID =
            "WIND_DISTRIBUTION_SOURCE"
        private const val WIND_DISTRIBUTION_LAYER_ID =
            "WIND_DISTRIBUTION_LAYER"
        private const val anchorLayerId = "yj_weather_wind_map_anchor"
        private val worldCoordinates = listOf(
            listOf(-180.0, 90.0),
            listOf(180.0, 90.0),
            listOf(180.0, -90.0),
            listOf(-180.0, -90.0)
        )
        /**
         * 1×1 image of four zero bytes, given to a newly added source so it has an image before
         * any mesh is shown.
         */
        private val emptyImage = Image(1, 1, ByteArray(4) { 0 })

        /**
         * Passed to each model's ImageCache: 1,048,576 for MSM and 3,145,728 for GSM.
         */
        private fun getImageSize(model: WindModel): Int {
            return when (model) {
                WindModel.MSM -> 1024 * 1024 * 1
                WindModel.GSM -> 1024 * 1024 * 3
            }
        }
    }

    private var style: Style? = null
    /**
     * Remembered so setStyle can add the source and layer again to a style that arrives later.
     */
    private var windMode = false
    /**
     * Empty until updateWindInfo; while a model has no entry, show and prepareMesh do nothing and
     * hasCachedImage returns false.
     */
    private val managers = EnumMap<WindModel, DistributionImageManager>(WindModel::class.java)
    /**
     * Last model passed to show; picks the bounds used when the source is created again.
     */
    private var model = WindModel.MSM
    /**
     * Whole-world bounds until updateWindInfo replaces them.
     */
    private var msmCoordinates = worldCoordinates
    private var gsmCoordinates = worldCoordinates

    /**
     * When the source already exists this returns before checking the layer. The layer starts at
     * opacity 0, so nothing is visible until show raises it.
     */
    private fun Style.setSourceAndLayerIfAbsent() {
        val hasSource = styleSources.any {
            it.id == WIND_DISTRIBUTION_SOURCE_ID
        }
        if (hasSource) {
            return
        }
        addImageSource(
            imageSource(WIND_DISTRIBUTION_SOURCE_ID) {
                coordinates(
                    if (model == WindModel.MSM) {
                        msmCoordinates
                    } else {
                        gsmCoordinates
                    }
                )
            }
        )
        updateStyleImageSourceImage(WIND_DISTRIBUTION_SOURCE_ID, emptyImage)

        val hasLayer = styleLayers.any {
            it.id == WIND_DISTRIBUTION_LAYER_ID
        }
        if (!hasLayer) {
            addLayerAbove(
                rasterLayer(WIND_DISTRIBUTION_LAYER_ID, WIND_DISTRIBUTION_SOURCE_ID) {
                    rasterOpacity(0.0)
                },
                anchorLayerId
            )
        }
    }

    /**
     * The layer is removed before the source it reads from.
     */
    private fun Style.removeSourceAndLayer() {
        removeLayerIfExists(WIND_DISTRIBUTION_LAYER_ID)
        removeSourceIfExists(WIND_DISTRIBUTION_SOURCE_ID)
    }

    private fun applyShownOpacity() {
        style?.getLayerAs<RasterLayer>(WIND_DISTRIBUTION_LAYER_ID)?.rasterOpacity(1.0)
    }

    // 画像の座標は左上から時計回りに指定するらしい
    private fun WindInfo.ModelProperties.toCoordinates(): List<List<Double>> {
        return listOf(
            listOf(westLongitude, northLatitude),
            listOf(eastLongitude, northLatitude),
            listOf(eastLongitude, southLatitude),
            listOf(westLongitude, southLatitude)
        )
    }

    /**
     * After this, show and prepareMesh do nothing until updateWindInfo builds new managers.
     */
    fun releaseManagers() {
        managers.values.forEach { manager ->
            manager.release()
        }
        managers.clear()
    }

    fun hasCachedImage(model: WindModel, time: Long): Boolean {
        val manager = managers[model] ?: return false
        return manager.hasCache(time)
    }

    fun hideLayer() {
        style?.getLayerAs<RasterLayer>(WIND_DISTRIBUTION_LAYER_ID)?.rasterOpacity(0.0)
    }

    /**
     * Fills the cache without drawing, so a later show for the same time is a cache hit.
     */
    fun prepareMesh(mesh: WindMesh) {
        managers[mesh.model]?.prepareCache(mesh)
    }

    /**
     * The flag is stored even with no style; the source and layer are then added by setStyle.
     */
    fun setWindMode(isWindMode: Boolean) {
        this.windMode = isWindMode
        val style = style ?: return
        if (isWindMode) {
            style.setSourceAndLayerIfAbsent()
        } else {
            style.removeSourceAndLayer()
        }
    }

    /**
     * The old style is always cleaned first, so passing the same style again removes and, in wind
     * mode, re-adds the source and layer.
     */
    fun setStyle(newStyle: Style?) {
        style?.removeSourceAndLayer()
        this.style = newStyle
        if (windMode && newStyle != null) {
            newStyle.setSourceAndLayerIfAbsent()
        }
    }

    /**
     * On a cache hit the callback and finishedCallback run at once on the calling thread;
     * otherwise they run later on the main thread. finishedCallback never runs when the style or
     * source is missing or generation returns null.
     */
    fun show(mesh: WindMesh, finishedCallback: () -> Unit) {
        val manager = managers[mesh.model] ?: return
        manager.selectImage(mesh) { image ->
            this@WindDistributionLayer.model = mesh.model
            val style = style
            if (style == null) {
                Logger.warn("@show style is null.")
                return@selectImage
            }
            val source = this@WindDistributionLayer.style
                ?.getSourceAs<ImageSource>(WIND_DISTRIBUTION_SOURCE_ID) ?: return@selectImage

            val coordinates = if (mesh.model == WindModel.MSM) {
                msmCoordinates
            } else {
                gsmCoordinates
            }
            // Differs only when switching between MSM and GSM; the layer is hidden while the
            // bounds change and made opaque again below.
            if (source.coordinates != coordinates) {
                hideLayer()
                source.coordinates(coordinates)
            }

            style.updateStyleImageSourceImage(WIND_DISTRIBUTION_SOURCE_ID, image)
            applyShownOpacity()
            Logger.debug("Show image. model: %s, date: %s", mesh.model, mesh.time)
            finishedCallback()
        }
    }

    /**
     * Old managers are released first; with null input none are created and the coordinates keep
     * their previous values.
     */
    fun updateWindInfo(windInfo: WindInfo?) {
        managers.values.forEach { manager -> manager.release() }
        managers.clear()
        windInfo ?: return
        msmCoordinates = windInfo.msmProperties.toCoordinates()
        gsmCoordinates = windInfo.gsmProperties.toCoordinates()
        WindModel.values().forEach { model ->
            val properties = windInfo.propertiesOf(model)
            val manager = DistributionImageManager(properties)
            manager.start()
            managers[model] = manager
        }
    }

    private class DistributionImageManager(
        private val modelProperties: WindInfo.ModelProperties,
        private val imageCache: ImageCache = ImageCache(getImageSize(modelProperties.model))
    ) {
        private lateinit var generator: WindImageGenerator
        /**
         * The identity hash gives each manager's thread its own name.
         */
        private val renderingThread = HandlerThread("GLOffScreen_${System.identityHashCode(this)}")
        /**
         * Lazy because the looper exists only after renderingThread.start(), which start() calls
         * before the first use.
         */
        private val renderingThreadHandler by lazy { Handler(renderingThread.looper) }
        private val mainHandler = Handler(Looper.getMainLooper())

        private val longitudeSize = modelProperties.longitudeSize
        /**
         * Counts image rows in Mercator space: the Y span from south to north divided by the Y
         * height of one latitude step. MSM measures that step from its southern edge, GSM from the
         * equator. For example, a span of 0.3 over a step of 0.0007 gives ceil(428.6) = 429 rows.
         */
        private val latitudeSize = if (modelProperties.model == WindModel.MSM) {
            ceil(
                (MercatorProjection.latitudeToY(modelProperties.northLatitude, 1.0) - MercatorProjection.latitudeToY(modelProperties.southLatitude, 1.0)) /
                    (MercatorProjection.latitudeToY(modelProperties.southLatitude + modelProperties.latitudeInterval, 1.0) - MercatorProjection.latitudeToY(modelProperties.southLatitude, 1.0))
            ).toInt()
        } else {
            ceil(
                (MercatorProjection.latitudeToY(modelProperties.northLatitude, 1.0) - MercatorProjection.latitudeToY(modelProperties.southLatitude, 1.0)) /
                    (MercatorProjection.latitudeToY(modelProperties.latitudeInterval, 1.0) - MercatorProjection.latitudeToY(0.0, 1.0))
            ).toInt()
        }

        /**
         * The generator is built on the rendering thread, and the handler runs posts in order, so
         * later generate tasks see it already set.
         */
        fun start() {
            renderingThread.start()
            renderingThreadHandler.post {
                generator = WindImageGenerator(
                    modelProperties,
                    longitudeSize,
                    latitudeSize
                )
                generator.start()
            }
        }

        /**
         * Generator release is queued behind pending generate tasks; quitSafely still runs
         * messages queued before it, then stops the thread.
         */
        fun release() {
            renderingThreadHandler.post { generator.release() }
            imageCache.release()
            renderingThread.quitSafely()
        }

        fun hasCache(time: Long): Boolean {
            return imageCache.contains(time)
        }

        /**
         * A time already cached is skipped; when the generator returns null nothing is stored.
         */
        fun prepareCache(mesh: WindMesh) {
            if (imageCache.contains(mesh.time)) {
                return
            }

            renderingThreadHandler.post {
                val bytes = generator.generate(mesh)
                    ?: return@post
                imageCache.put(mesh.time, bytes)
                Logger.debug("@prepareCache: cacheSize: %,d B", imageCache.totalSize())
            }
        }

        /**
         * A cache hit calls back at once on the calling thread. A miss generates on the rendering
         * thread, posts the callback to the main thread and then caches the bytes. A null result
         * means the callback never runs.
         */
        private fun getOrGenerate(mesh: WindMesh, callback: (ByteArray) -> Unit) {
            val bytes = imageCache.get(mesh.time)
            if (bytes != null) {
                callback(bytes)
                return
            }

            renderingThreadHandler.post {
                val generatedBytes = generator.generate(mesh)
                    ?: return@post
                mainHandler.post {
                    callback(generatedBytes)
                }

                imageCache.put(mesh.time, generatedBytes)
                Logger.debug("@getOrGenerate: cacheSize: %,d B", imageCache.totalSize())
            }
        }

        /**
         * Bytes are wrapped as a longitudeSize by latitudeSize image.
         */
        fun selectImage(mesh: WindMesh, callback: (Image) -> Unit) {
            getOrGenerate(mesh) { generatedBytes ->
                callback(Image(longitudeSize, latitudeSize, generatedBytes))
            }
        }
    }
}
