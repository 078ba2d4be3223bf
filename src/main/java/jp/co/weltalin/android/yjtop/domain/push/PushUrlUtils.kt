package jp.co.weltalin.android.yjtop.domain.push

import jp.co.weltalin.android.yjtop.domain.repository.PushRepository
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Whether a page belongs to the push service's site (the host of the setting `yjtop.pushUrl`),
 * where the browser offers to turn pushes on. The tree names no push page; the rule is ours.
 */
object PushUrlUtils {

    fun isPushUrl(url: String?): Boolean {
        val host = url?.toHttpUrlOrNull()?.host ?: return false
        return host == System.getProperty(PushRepository.PUSH_URL_PROPERTY)?.toHttpUrlOrNull()?.host
    }
}
