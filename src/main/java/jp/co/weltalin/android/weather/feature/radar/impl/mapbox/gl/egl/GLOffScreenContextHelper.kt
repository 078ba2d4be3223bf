/*
 * Creates an off-screen EGL context backed by a width-by-height pbuffer surface and makes it
 * current on the calling thread, so GL work can run without a visible view. initialize must run
 * first, because it stores the EGL handles that destroy and hasGLContextOnThisThread use later.
 * destroy unbinds the context, frees the surface and context, and terminates the display.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.gl.egl

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import jp.co.weltalin.android.weather.core.common.logger.AppLogger

class GLOffScreenContextHelper(
    private val width: Int,
    private val height: Int,
    private val contextFactory: GLSurfaceView.EGLContextFactory,
    private val configChooser: GLSurfaceView.EGLConfigChooser,
) {

    private var egl: EGL10? = null
    private var display: EGLDisplay? = null
    private var context: EGLContext? = null
    private var surface: EGLSurface? = null

    fun initialize() {
        val egl = EGLContext.getEGL() as EGL10
        this.egl = egl

        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        this.display = display

        // The array receives the EGL major and minor version, which are not read.
        egl.eglInitialize(display, IntArray(2))

        val config = configChooser.chooseConfig(egl, display)
        val context = contextFactory.createContext(egl, display, config)
        this.context = context

        // EGL attribute lists are key/value pairs ended by EGL_NONE.
        val intArray = intArrayOf(
            EGL10.EGL_WIDTH, width,
            EGL10.EGL_HEIGHT, height,
            EGL10.EGL_NONE
        )
        val surface = egl.eglCreatePbufferSurface(display, config, intArray)
        this.surface = surface

        // The binding is per thread, so later GL calls must come from this same thread.
        egl.eglMakeCurrent(display, surface, surface, context)
    }

    fun destroy() {
        val egl = egl ?: return
        // The result is only logged; teardown goes on either way.
        hasGLContextOnThisThread("@destroy")
        // The context is unbound first, so the surface and context are not current when they are
        // destroyed.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(display, surface)
        egl.eglDestroyContext(display, context)
        egl.eglTerminate(display)
    }

    fun hasGLContextOnThisThread(logCommentPrefix: String = "[prefix]"): Boolean {
        val currentContext: EGLContext? = egl?.eglGetCurrentContext()
        if (currentContext == EGL10.EGL_NO_CONTEXT) {
            val message = "$logCommentPrefix: CurrentContext is EGL_NO_CONTEXT."
            AppLogger.warn(message);
            // The exception is only wrapped in a lambda that is never invoked, so nothing is thrown here.
            { throw RuntimeException(message) }
        }
        // This is a reference comparison with the context created in initialize, so a different
        // context current on this thread yields false.
        if (currentContext != context) {
            AppLogger.warn("$logCommentPrefix: This thread does not own the OpenGL context.")
            return false
        }
        return true
    }
}
