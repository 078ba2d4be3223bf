package jp.co.weltalin.android.yjtop.pacific

import android.os.Bundle
import android.view.View

/**
 * Detail screen that only shows the error state; names are empty and refresh does nothing.
 */
class ErrorFragment : DetailFragmentBase() {
    override val cameraSearchSource: String
        get() = "other"
    override fun getScreenName(): String = ""
    override fun getSectionName(): String = ""
    override fun getServiceKey(): String? = null

    override fun checkServiceId(serviceId: String) {}
    override fun onRefreshRequested() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super so the base view setup runs before the error state is shown.
        onContentError(null)
    }
}
