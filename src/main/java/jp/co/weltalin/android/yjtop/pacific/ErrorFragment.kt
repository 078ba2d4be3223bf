/*
 * Shows the content error state as soon as the base view is created, by calling
 * showContentError(null). It returns "other" as the camera search source and empty strings for the
 * screen, section, service key and page type, and it does nothing for service id checks or
 * read-more clicks.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.os.Bundle
import android.view.View

class ErrorFragment : DetailFragmentBase() {
    override val cameraSearchSource: String
        get() = "other"
    override val screenName: String get() = ""
    override fun getSectionNameOrNull(): String = ""
    override val serviceKey: String get() = ""
    override val pageType: String get() = ""

    override fun checkServiceId(serviceId: String) {}
    override fun onReadMoreClick() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showContentError(null)
    }
}
