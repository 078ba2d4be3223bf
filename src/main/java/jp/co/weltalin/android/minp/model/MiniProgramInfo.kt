package jp.co.weltalin.android.minp.model

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * What the mini-program API tells about one mini program: its titles, the loading screen, the
 * permissions it asks for, where its package is and which app it belongs to.
 */
data class MiniProgramInfo(
    @Json(name = "metadata") val metadata: Metadata,
    @Json(name = "detail") val detail: Detail,
    @Json(name = "bundle") val bundle: Bundle,
    @Json(name = "app_info") val appInfo: AppInfo,
    @Json(name = "client_id") val clientId: ClientId
) : Serializable {

    data class Metadata(
        @Json(name = "title") val title: String,
        @Json(name = "version") val version: String = ""
    ) : Serializable

    /** The loading screen's image and text, and the permission ids the program uses. */
    data class Detail(
        @Json(name = "id") val id: String,
        @Json(name = "image_url") val imageURL: String = "",
        @Json(name = "text") val text: String = "",
        @Json(name = "permissions") val permissions: List<String> = emptyList()
    ) : Serializable

    /** The package: path on the package server and name of the zip file. */
    data class Bundle(
        @Json(name = "path") val path: String,
        @Json(name = "file_name") val fileName: String
    ) : Serializable

    data class AppInfo(
        @Json(name = "app_name") val appName: String,
        @Json(name = "image_url") val imageURL: String = ""
    ) : Serializable

    data class ClientId(
        @Json(name = "service_id") val serviceId: String
    ) : Serializable
}
