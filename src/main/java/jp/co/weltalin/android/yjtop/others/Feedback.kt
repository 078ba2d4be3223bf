/*
 * Builds the feedback page URL by packing the app version, screen size and the JIS codes of the
 * listed locations into a single id query parameter.
 */
package jp.co.weltalin.android.yjtop.others

import android.content.Context
import android.net.Uri
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.BuildConfig

object Feedback {

    private val locationService by lazy { LocationService(DomainRegistry.ensureInstance()) }

    fun makeUrl(context: Context): String {
        val domainRegistry = DomainRegistry.ensureInstance()
        // Each value is cut to 255 chars and its commas are replaced so the list stays comma-separated.
        val params = listOf(
            BuildConfig.VERSION_NAME,
            domainRegistry.screenSizeService.screenSize,
            LocationService(DomainRegistry.ensureInstance()).locationList.joinToString("-") { it.jis }
        ).joinToString(",") {
            // For example, a screen size of "1080,1920" becomes "1080 1920", and location codes
            // are already joined with hyphens.
            it.take(255).replace(",", " ")
        }

        // appendQueryParameter encodes the joined string, so its commas reach the server as %2C.
        return Uri.parse("https://support.example/voc/s/sp-appandroid")
            .buildUpon().appendQueryParameter("id", params).build().toString()
    }
}
