/*
 * Renders the wind particles with a small OpenGL ES 2.0 program built in initialize. Each render
 * call advances the particle system one step, projects every longitude/latitude to world pixels at
 * the current zoom through MapProjection, and draws them as points with the map's projection
 * matrix. contextLost and deinitialize set program back to 0, so render draws nothing until
 * initialize builds the program again.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox.wind.particle

import android.opengl.GLES20
import com.mapbox.maps.CustomLayerHost
import com.mapbox.maps.CustomLayerRenderParameters
import jp.co.weltalin.android.weather.feature.radar.impl.mapbox.MapProjection
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Draws the particles as points on the map's OpenGL context, one frame a time: each frame moves
 * them on and asks for the next ([requestRender]).
 */
class WindLayerHost(
    private val viewportWidth: Int,
    private val viewportHeight: Int,
    private val particleSystem: WindParticleSystem,
    private val particleSettings: ParticleSettings,
    private val requestRender: () -> Unit,
) : CustomLayerHost {
    /**
     * Linked program id; 0 means none, and render then returns at once.
     */
    private var program = 0

    override fun initialize() {
        program = GLES20.glCreateProgram()
        val vertexShader = shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        // A shader deleted after linking stays in use by the program and is freed with it.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
    }

    override fun render(parameters: CustomLayerRenderParameters) {
        if (program == 0 || viewportWidth <= 0 || viewportHeight <= 0) return
        // Stepping first means the arrays read next already hold this frame's moved positions.
        particleSystem.step(particleSettings)
        val longitudes = particleSystem.longitudes()
        val latitudes = particleSystem.latitudes()
        // Positions in Mercator units of the world at this zoom (512 px tiles), as the map's matrix takes them.
        val worldSize = 512.0 * Math.pow(2.0, parameters.zoom)
        // Two floats of four bytes per particle: 3000 particles take 24000 bytes. The buffer is
        // direct and in native order so GL can read it.
        val buffer = ByteBuffer.allocateDirect(longitudes.size * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (i in longitudes.indices) {
            buffer.put(MapProjection.longitudeToX(longitudes[i], worldSize).toFloat())
            buffer.put(MapProjection.latitudeToY(latitudes[i], worldSize).toFloat())
        }
        // Rewinds after the puts, so GL reads from the first particle and not from the buffer's
        // end.
        buffer.position(0)
        GLES20.glUseProgram(program)
        // Takes the first 16 entries of the map's matrix as floats; any missing entry becomes 0.
        val matrix = FloatArray(16) { parameters.projectionMatrix.getOrElse(it) { 0.0 }.toFloat() }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_matrix"), 1, false, matrix, 0)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_size"), particleSettings.pointSize)
        val position = GLES20.glGetAttribLocation(program, "a_position")
        GLES20.glEnableVertexAttribArray(position)
        // Stride 0 reads the buffer as tightly packed x, y pairs.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, longitudes.size)
        GLES20.glDisableVertexAttribArray(position)
        // Asking for the next frame keeps the particles moving even while the map itself stays
        // still.
        requestRender()
    }

    override fun contextLost() {
        // The context's GL objects are gone with it, so nothing is deleted here.
        program = 0
    }

    override fun deinitialize() {
        if (program != 0) GLES20.glDeleteProgram(program)
        program = 0
    }

    private fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }

    private companion object {
        /**
         * Places each world-pixel position with u_matrix and sizes the point by u_size.
         */
        const val VERTEX_SHADER = """
            uniform mat4 u_matrix;
            uniform float u_size;
            attribute vec2 a_position;
            void main() {
                gl_Position = u_matrix * vec4(a_position, 0.0, 1.0);
                gl_PointSize = u_size;
            }
        """
        /**
         * Every point is drawn white at 0.8 alpha.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            void main() {
                gl_FragColor = vec4(1.0, 1.0, 1.0, 0.8);
            }
        """
    }
}
