/*
 * Picks the EGL configuration for a GLSurfaceView. chooseConfig first asks EGL for every config
 * that can render OpenGL ES 3, then findMatchingConfig walks them in EGL's order and returns the
 * first with 8-bit red, green, blue and alpha. Each attribute is read through getConfigAttrib,
 * which reuses the one-element attribValue buffer. When no config fits, EGLConfigChooserException
 * is thrown.
 */
package jp.co.weltalin.android.weather.ui.zoomradar.mapbox.gl.egl

import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.GLSurfaceView

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

class EGLConfigChooserImpl : GLSurfaceView.EGLConfigChooser {
    class EGLConfigChooserException(message: String) : Exception(message)

    companion object {
        /**
         * The list must end with EGL_NONE; the only requirement is an ES 3 renderable type.
         */
        private val CONFIG_SPEC = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_NONE
        )
    }

    /**
     * Shared output slot that every eglGetConfigAttrib call overwrites.
     */
    private val attribValue = IntArray(1)

    private fun findMatchingConfig(egl: EGL10, eglDisplay: EGLDisplay, eglConfigs: Array<EGLConfig?>): EGLConfig? {
        val configsLength = eglConfigs.size

        for (i in 0 until configsLength) {
            val eglConfig  = eglConfigs[i]

            // If a query fails, it reads as the default of 0.
            val depth = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_DEPTH_SIZE, 0)
            val stencil = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_STENCIL_SIZE, 0)

            val satisfyConditions = if (depth >= 0 && stencil >= 0) {
                // 8bit 以外は強制的に false
                val red = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_RED_SIZE, 0)
                val green = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_GREEN_SIZE, 0)
                val blue = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_BLUE_SIZE, 0)
                val alpha = getConfigAttrib(egl, eglDisplay, eglConfig, EGL10.EGL_ALPHA_SIZE, 0)
                // An RGB565 config (5/6/5/0) fails here, for example.
                @Suppress("ConvertTwoComparisonsToRangeCheck")
                (red == 8 && green == 8 && blue == 8 && alpha == 8)
            } else {
                false
            }

            if (satisfyConditions) {
                return eglConfig
            }
        }

        return null
    }

    private fun getConfigAttrib(egl: EGL10, eglDisplay: EGLDisplay, eglConfig: EGLConfig?, attribute: Int, defaultValue: Int): Int {
        val result = egl.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, attribValue)
        // A false result means the attribute could not be read, so the caller's default is
        // returned.
        return if (result) {
            attribValue[0]
        } else {
            defaultValue
        }
    }

    override fun chooseConfig(egl: EGL10, eglDisplay: EGLDisplay): EGLConfig? {
        // Get the number of minimally matching EGL configurations
        val num_config = IntArray(1)
        // With a null array and size 0, this call only writes the match count into num_config.
        egl.eglChooseConfig(eglDisplay, CONFIG_SPEC, null, 0, num_config)
        val numConfigs = num_config[0]

        if (numConfigs <= 0) {
            throw EGLConfigChooserException("No configs match configSpec")
        }

        // Allocate then read the array of minimally matching EGL configs
        val eglConfigs: Array<EGLConfig?> = arrayOfNulls(numConfigs)
        // The second call fills the array sized from the first call.
        egl.eglChooseConfig(eglDisplay, CONFIG_SPEC, eglConfigs, numConfigs, num_config)

        return findMatchingConfig(egl, eglDisplay, eglConfigs) ?: throw EGLConfigChooserException("Cannot find configure satisfied arguments.")
    }
}
