// Stand-in for Firebase Performance's URL connection wrapper (outside code, not served here): it opens the
// stream without measuring anything.
package com.google.firebase.perf.network

import java.io.InputStream
import java.net.URL

object FirebasePerfUrlConnection {
    @JvmStatic
    fun openStream(url: URL): InputStream = url.openStream()
}
