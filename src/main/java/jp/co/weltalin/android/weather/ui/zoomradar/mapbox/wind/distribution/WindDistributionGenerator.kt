/*
 * Renders wind mesh data into bitmaps using OpenGL on an off-screen EGL surface sized to the given
 * width and height. The surface is built at construction; if the EGL config cannot be chosen, the
 * surface stays null and every bitmap request returns a shared 1x1 placeholder. Callers use
 * startRendering to prepare the renderer, then generateBitmap for each mesh, then release.
 */
package jp.co.weltalin.android.weather.ui.zoomradar.mapbox.wind.distribution

import android.graphics.Bitmap
import android.opengl.GLSurfaceView

import glsurface.EGLContextFactoryImpl
import glsurface.GLOffScreenSurface

import jp.co.weltalin.android.weather.ui.zoomradar.mapbox.gl.egl.EGLConfigChooserImpl
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo
import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh

import logging.Logger

internal class WindDistributionGenerator(
    modelProperties: WindInfo.ModelProperties,
    width: Int,
    height: Int
) {

    private val eglContextFactory: GLSurfaceView.EGLContextFactory = EGLContextFactoryImpl()

    private val eglConfigChooser: GLSurfaceView.EGLConfigChooser = EGLConfigChooserImpl()

    private val renderer = WindDistributionRenderer(
        modelProperties = modelProperties,
        width = width,
        height = height
    )

    /**
     * Only EGLConfigChooserException is caught, so any other failure from construction or
     * initialize propagates out of this constructor.
     */
    private val offScreenSurface = try {
        GLOffScreenSurface(
            width = width,
            height = height,
            eglContextFactory = eglContextFactory,
            eglConfigChooser = eglConfigChooser
        ).also {
            it.initialize()
        }
    } catch (e: EGLConfigChooserImpl.EGLConfigChooserException) {
        // EGL is unavailable; generateBitmap falls back to the dummy bitmap.
        Logger.warn("Cannot use EGL. message: ${e.message}")
        null
    }

    fun startRendering() {
        // The surface is made current before each use so the renderer's GL calls go to this
        // context; prepare is skipped if the surface is null or makeCurrent returns false.
        if (offScreenSurface?.makeCurrent() != true) return
        renderer.prepare()
    }

    fun release() {
        // The renderer is released before the surface it draws into.
        renderer.release()
        offScreenSurface?.release()
    }

    fun generateBitmap(windMesh: WindMesh): Bitmap {
        if (offScreenSurface?.makeCurrent() != true) {
            Logger.debug("Return dummy bitmap because not initialized glOffScreenSurface")
            return DUMMY_BITMAP
        }
        return renderer.render(windMesh)
    }

    companion object {
        /**
         * The lazy placeholder is created once and shared by all instances, so every fallback
         * returns the same Bitmap object.
         */
        private val DUMMY_BITMAP: Bitmap by lazy {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
    }
}
