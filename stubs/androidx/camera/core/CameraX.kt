// Stand-in for CameraX (androidx.camera:camera-core), which no registry here serves: a camera device
// is not rebuilt. Only the members the camera search calls; see lifecycle/ProcessCameraProvider.kt for
// the device it stands for.
package androidx.camera.core

/** One use of the camera bound to a lifecycle. */
abstract class UseCase

/** The camera preview; its surface provider is the view that shows it. */
class Preview private constructor() : UseCase() {

    fun interface SurfaceProvider {
        fun onSurfaceRequested(preview: Preview)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}

/** Which lens to open. */
class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

/** Controls of a bound camera: only the torch. */
interface CameraControl {
    fun enableTorch(torch: Boolean)
}

/** A camera bound to a lifecycle. */
interface Camera {
    val cameraControl: CameraControl
}
