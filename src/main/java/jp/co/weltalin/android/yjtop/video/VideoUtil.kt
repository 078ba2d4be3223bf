package jp.co.weltalin.android.yjtop.video

import android.content.Context
import android.net.ConnectivityManager
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference

/**
 * The video autoplay setting (settings screen, stored with the stream preferences) and whether it
 * lets videos play now.
 */
object VideoUtil {

    @JvmStatic
    fun getAutoPlayMode(context: Context): VideoAutoPlayMode =
        VideoAutoPlayMode.create(Preference(context, "stream").getString("video_auto_play", ""))

    /** ON plays always, WIFI only on an unmetered network, OFF never. */
    @JvmStatic
    fun isAutoPlayEnabled(context: Context): Boolean = when (getAutoPlayMode(context)) {
        VideoAutoPlayMode.ON -> true
        VideoAutoPlayMode.WIFI ->
            !(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).isActiveNetworkMetered
        VideoAutoPlayMode.OFF -> false
    }
}
