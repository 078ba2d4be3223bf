package jp.co.weltalin.android.yjtop.kisekae

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.model.Skin
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaeBalloonPreference

/**
 * The home's kisekae balloon: once the promotions' check reaches the theme ([checkBalloon]), the balloon of the
 * theme the server chose for the user shows, unless that theme is applied already, balloons are off or it was
 * closed; then the part has loaded. Back on the home, a theme applied meanwhile is taken ([resume]).
 */
class KisekaeBalloonPresenter(
    private val view: KisekaeThemeView,
    private val themePresenter: KisekaeThemePresenter,
    private val settings: KisekaeSettings,
    private val store: KisekaeBalloonPreference
) {
    private var skin: Skin = Skin.emptyInstance()
    private var balloon: Skin.Balloon? = null

    fun resume(isBalloonVisible: Boolean, isFromTop: Boolean, store: KisekaeBalloonPreference) {
        if (store.needsThemeUpdate()) themePresenter.update(skin.isEmpty())
    }

    /** Nothing runs in the background. */
    fun onPause() = Unit

    fun destroy() = Unit

    fun checkBalloon(skin: Skin) {
        this.skin = skin
        view.onBalloonChecked()
    }

    fun loadBalloon(isExpired: Boolean, lastBalloonId: String, skinWrapper: SkinWrapper) {
        balloon = skinWrapper.skin.balloon?.takeIf {
            skinWrapper.skin.id != settings.kisekaeId && store.isEnabled && !store.isClosed(it.id)
        }
        if (balloon != null) view.showBalloon() else view.hideBalloon()
        view.onLoadFinished()
    }

    /** The balloon is shown or not: nothing is left to do. */
    fun finishLoading(isFromTop: Boolean, store: KisekaeBalloonPreference) = Unit

    fun getBalloon(): Skin.Balloon? = balloon

    /** The server's theme in the gallery (its download link). */
    fun getDownloadUrl(): String = skin.url

    /** A gallery download link of the theme [themeId] named [title] whose package is [url]. */
    fun buildDownloadUrl(url: String, title: String, themeId: String): String = Uri.parse(GALLERY_URL).buildUpon()
        .appendQueryParameter("download", url).appendQueryParameter("title", title).appendQueryParameter("themeId", themeId)
        .build().toString()

    private companion object {
        const val GALLERY_URL = "https://theme.example/gallery/download"
    }
}
