// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served here):
// a device with one back camera whose picture is the image file named by the system property
// `camerax.picture` (no camera when unset). Binding a preview hands that picture to the preview's
// surface provider (a PreviewView), as a device's frames would be; the torch state is kept.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {

    private val bound = mutableListOf<UseCase>()

    /** Whether the torch of the bound camera is on. */
    var isTorchOn = false
        private set

    fun hasCamera(selector: CameraSelector): Boolean =
        selector.lensFacing == CameraSelector.LENS_FACING_BACK && picture() != null

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        require(hasCamera(selector)) { "No camera for the selector" }
        bound += useCases
        useCases.filterIsInstance<Preview>().forEach { it.surfaceProvider?.onSurfaceRequested(it) }
        return object : Camera {
            override val cameraControl = object : CameraControl {
                override fun enableTorch(torch: Boolean) {
                    isTorchOn = torch
                }
            }
        }
    }

    fun unbindAll() {
        bound.clear()
        isTorchOn = false
    }

    companion object {
        const val PICTURE_PROPERTY = "camerax.picture"

        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }

        /** The picture the camera sees now, or null without a camera. */
        @JvmStatic
        fun picture(): Bitmap? = System.getProperty(PICTURE_PROPERTY)?.let { BitmapFactory.decodeFile(it) }
    }
}
