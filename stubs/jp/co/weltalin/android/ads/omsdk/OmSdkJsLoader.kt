// Stand-in for the ad SDK's Open Measurement script loader (viewability measurement is not
// rebuilt): it loads nothing.
package jp.co.weltalin.android.ads.omsdk

import android.content.Context

class OmSdkJsLoader(context: Context) {
    var loadedScript: String? = null
        private set

    fun load(url: String): Boolean = false
}
