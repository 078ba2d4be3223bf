/*
 * Wraps an existing fragment_camera_search tree and resolves its MotionLayout, camera preview and
 * eight controls once at bind time. Most controls are typed as TextView, and the tutorial close
 * control only as View.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_camera_search (the shooting view), written by hand. */
class FragmentCameraSearchBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Found by id under the wrapped view, so camera_search may be the root itself.
     */
    val cameraSearch: MotionLayout = rootView.findViewById(R.id.camera_search)
    val previewView: PreviewView = rootView.findViewById(R.id.preview_view)
    val closeButton: TextView = rootView.findViewById(R.id.close_button)
    val toggleCameraButton: TextView = rootView.findViewById(R.id.toggle_camera_button)
    val torchButton: TextView = rootView.findViewById(R.id.torch_button)
    val takePhotoButton: TextView = rootView.findViewById(R.id.take_photo_button)
    val selectImageButton: TextView = rootView.findViewById(R.id.select_image_button)
    val barcodeButton: TextView = rootView.findViewById(R.id.barcode_button)
    val helpButton: TextView = rootView.findViewById(R.id.help_button)
    /**
     * Typed as a plain View, so any view class works under this id.
     */
    val tutorialCloseButton: View = rootView.findViewById(R.id.tutorial_close_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No inflate is offered; the tree must already exist, as in a fragment's onViewCreated.
         */
        @JvmStatic
        fun bind(view: View) = FragmentCameraSearchBinding(view)
    }
}
