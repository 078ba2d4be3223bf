package jp.co.weltalin.android.yjtop.browser

import android.util.Base64

/** [Base64] decoding as an object the downloader is given. */
class Base64Wrapper {
    fun decode(str: String, flags: Int): ByteArray = Base64.decode(str, flags)
}
