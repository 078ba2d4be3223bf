/*
 * Wraps an existing camera_search_result tree and resolves its motion layout, result list, web
 * view and five control views once, at bind time. The buttons are typed as TextView or ImageView
 * rather than Button, so the layout may use any subclass of those.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout camera_search_result (the result view inside the camera search), written by hand. */
class CameraSearchResultBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Found by id under the root, so the MotionLayout may be the root itself or nested inside it.
     */
    val cameraSearchResultMotionLayout: MotionLayout = rootView.findViewById(R.id.camera_search_result_motion_layout)
    val resultRecyclerView: RecyclerView = rootView.findViewById(R.id.result_recycler_view)
    val cameraSearchResultWebView: WebView = rootView.findViewById(R.id.camera_search_result_web_view)
    /**
     * The reselect and retake controls are TextViews; the three after them are ImageViews.
     */
    val reselectImageButton: TextView = rootView.findViewById(R.id.reselect_image_button)
    val retakeButton: TextView = rootView.findViewById(R.id.retake_button)
    val backToCameraButton: ImageView = rootView.findViewById(R.id.back_to_camera_button)
    val openBrowserButton: ImageView = rootView.findViewById(R.id.open_browser_button)
    val homeButton: ImageView = rootView.findViewById(R.id.home_button)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * No inflate is offered; the tree must already exist.
         */
        @JvmStatic
        fun bind(view: View) = CameraSearchResultBinding(view)
    }
}
