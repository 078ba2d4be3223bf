package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Whether the device can draw the wind layers: they need an OpenGL ES 3 context. [prepare] starts
 * the check once, off the main thread; [isSupported] waits for it, [supportedOrNull] is null until
 * it is done.
 */
object WindModeSupport {
    private val result = CompletableDeferred<Boolean>()
    private var started = false

    @Synchronized
    fun prepare() {
        if (started) return
        started = true
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.Default) { result.complete(runCatching { hasGles3Config() }.getOrDefault(false)) }
    }

    suspend fun isSupported(): Boolean {
        prepare()
        return result.await()
    }

    fun supportedOrNull(): Boolean? = if (result.isCompleted) result.getCompleted() else null

    private fun hasGles3Config(): Boolean {
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY) ?: return false
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, IntArray(2), 0, IntArray(2), 1)) return false
        try {
            val attributes = intArrayOf(EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR, EGL14.EGL_NONE)
            val count = IntArray(1)
            val configs = arrayOfNulls<EGLConfig>(1)
            return EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0
        } finally {
            EGL14.eglTerminate(display)
        }
    }
}
