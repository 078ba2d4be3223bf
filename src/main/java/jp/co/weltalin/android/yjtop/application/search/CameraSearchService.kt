/*
 * Turns camera bitmaps into image-search requests and supplies the camera search status. resize
 * and toByteArray run on a background dispatcher and share the MAX_IMAGE_SIZE limit, and their
 * bytes feed searchByImage, which picks the detection or the plain upload endpoint. Status is read
 * from the disk cache under the policy key, with a cached API fetch as the fallback.
 */
package jp.co.weltalin.android.yjtop.application.search

import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository
import io.reactivex.Single
import android.graphics.Bitmap
import java.io.IOException
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.CameraSearch
import jp.co.weltalin.android.yjtop.domain.model.CameraSearchStatus
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class CameraSearchService(domainRegistry: DomainRegistry) {

    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache2 = domainRegistry.diskCache
    private val cachePolicy: CachePolicy = CachePolicy.CAMERA_SEARCH_STATUS
    private val searchPreference: SearchPreferenceRepository = domainRegistry.preferenceRepositories.search()

    /**
     * Strict comparison, so a byte count equal to the limit is rejected.
     */
    private fun isSizeWithinLimit(size: Int): Boolean = size < MAX_IMAGE_SIZE

    private fun loadCachedStatus(): Single<CameraSearchStatus> {
        // Wraps the API fetch with CacheTransformer under the same policy key that observeStatus
        // reads from disk.
        return apiRepository.getCameraSearchStatus().compose(CacheTransformer(diskCache, cachePolicy.key(), cachePolicy))
    }

    fun embedImageInHtml(html: String, bitmap: Bitmap): String {
        // Without the placeholder the bitmap is never encoded and html is returned as is.
        if (!html.contains("###CAMERA_SEARCH_INPUT_IMAGE_FILE###")) {
            return html
        }

        return try {
            val encoded = ImageEncoder().toBase64(bitmap)
            // A null or blank encoding leaves html unchanged; otherwise every placeholder
            // occurrence becomes a data URI labelled image/png.
            if (encoded.isNullOrBlank()) html else html.replace("###CAMERA_SEARCH_INPUT_IMAGE_FILE###", "data:image/png;base64,$encoded")
        } catch (e: IOException) {
            // Only IOException is caught and logged, falling back to the original html; other
            // exceptions propagate.
            ErrorLogger.log(e)
            html
        }
    }

    fun searchByImage(
        byteArray: ByteArray,
        sourceType: String? = null,
        label: String = "",
        detection: CameraSearch.Detection? = null
    ): Single<CameraSearch> {
        // The detection endpoint needs both sourceType and detection; if either is null, label is
        // ignored and the plain upload is used.
        return if (sourceType != null && detection != null) {
            apiRepository.getCameraSearchByDetection(byteArray, sourceType, label, searchPreference.acceptedPermissionVersion, detection)
        } else {
            apiRepository.searchByCameraImage(byteArray, searchPreference.acceptedPermissionVersion)
        }
    }

    fun observeStatus(): Single<CameraSearchStatus> {
        // Single.defer means the API Single is built only on subscription, not when observeStatus
        // is called.
        return diskCache.get<CameraSearchStatus>(cachePolicy.key()).compose(CacheFallback(Single.defer {
            loadCachedStatus()
        }))
    }

    suspend fun resize(bitmap: Bitmap, backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO): Bitmap =
        withContext(backgroundDispatcher) {
            BitmapResizer().resize(bitmap, MAX_IMAGE_SIZE)
        }

    suspend fun toByteArray(bitmap: Bitmap, backgroundDispatcher: CoroutineDispatcher = Dispatchers.IO): ByteArray =
        withContext(backgroundDispatcher) {
            // An encoding of MAX_IMAGE_SIZE bytes or more throws IOException to the suspending
            // caller instead of returning.
            ImageEncoder().toBytes(bitmap).also { byteArray ->
                if (!isSizeWithinLimit(byteArray.size)) throw IOException("Converted image is exceeded back-end limit.")
            }
        }

    companion object {
        // Upper bound for the image size accepted by the back end.
        private const val MAX_IMAGE_SIZE = 1e6
    }
}
