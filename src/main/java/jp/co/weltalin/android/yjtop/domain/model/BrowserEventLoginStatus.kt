/*
 * Wraps a single login flag, with a static create factory for Java callers.
 */
package jp.co.weltalin.android.yjtop.domain.model

import kotlin.jvm.JvmStatic

data class BrowserEventLoginStatus(val isLogin: Boolean) {
    companion object {
        @JvmStatic
        fun create(isLogin: Boolean) = BrowserEventLoginStatus(isLogin)
    }
}
