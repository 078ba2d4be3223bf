/*
 * Starts the camera in barcode mode, using a use case that a registry bound to the main-thread
 * executor builds from a reader-opening callback.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.others.BarcodeReaderActivity

internal suspend fun CameraSearchFragment.startBarcodeCapture(activity: FragmentActivity?) {
    val opener = {
        BarcodeReaderActivity.start(activity)
    }
    // Throws when the fragment is detached.
    val registry = DomainRegistry(ContextCompat.getMainExecutor(requireContext()))
    val useCase = registry.createUseCase(opener)
    startCamera(useCase, isBarcode = true)
}
