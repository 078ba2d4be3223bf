// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not served here): shows the picture
// of the stand-in camera (see ProcessCameraProvider) once a preview is bound to it; `bitmap` is that
// picture, as the real view gives its current frame.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    var bitmap: Bitmap? = null
        private set

    val surfaceProvider = Preview.SurfaceProvider {
        bitmap = ProcessCameraProvider.picture()
        setImageBitmap(bitmap)
    }
}
