package jp.co.weltalin.android.minp

import jp.co.weltalin.android.minp.repository.ApiRepository
import jp.co.weltalin.android.minp.repository.CompressRepository
import jp.co.weltalin.android.minp.repository.DownloadRepository
import jp.co.weltalin.android.minp.repository.FileRepository
import okhttp3.OkHttpClient

/**
 * The mini-program runtime's configuration, set once by the app's start with [init]: the app id
 * sent to the servers, the server addresses and the repositories built on them. The addresses come
 * from the settings [API_URL_PROPERTY], [PACKAGE_URL_PROPERTY] and [MAP_URL_PROPERTY] when set.
 */
class MinpApp private constructor(
    val appId: String,
    val apiBaseUrl: String,
    val packageBaseUrl: String,
    private val mapBaseUrl: String
) {
    private val client = OkHttpClient()

    val apiRepository = ApiRepository(client, apiBaseUrl, appId)
    val downloadRepository = DownloadRepository(client)
    val compressRepository = CompressRepository()
    val fileRepository = FileRepository()

    fun getMapBaseUrl(): String = mapBaseUrl

    companion object {
        const val API_URL_PROPERTY = "minp.apiUrl"
        const val PACKAGE_URL_PROPERTY = "minp.packageUrl"
        const val MAP_URL_PROPERTY = "minp.mapUrl"

        @Volatile
        private var instance: MinpApp? = null

        @JvmStatic
        fun init(appId: String): MinpApp = MinpApp(
            appId,
            System.getProperty(API_URL_PROPERTY) ?: "https://minp.example",
            System.getProperty(PACKAGE_URL_PROPERTY) ?: "https://packages.example",
            System.getProperty(MAP_URL_PROPERTY) ?: "https://map.example"
        ).also { instance = it }

        /** Throws until [init] has run. */
        @JvmStatic
        fun getInstance(): MinpApp = instance ?: throw IllegalStateException("MinpApp.init has not been called")
    }
}
