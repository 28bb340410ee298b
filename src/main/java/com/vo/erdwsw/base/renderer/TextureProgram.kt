/*
 * Wraps one GL program that draws a texture over a full-viewport quad. The constructor compiles
 * and links the shaders and looks up the attribute and uniform locations once. Each draw then
 * binds the texture, uploads both matrices, draws the quad and unbinds everything again. The
 * companion object holds the shared quad buffers. It also holds helpers used by the other
 * renderers: floatBuffer for vertex data, createProgram for their own shaders and createTexture
 * for new textures.
 */
package com.vo.erdwsw.base.renderer

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws one texture, a camera (OES) or a 2D one, over the current viewport through a texture
 * matrix and an MVP matrix. Must be created and used on a thread with a current GL context.
 */
class TextureProgram(oes: Boolean) {
    /**
     * OES and 2D textures bind to different targets, and draw must bind to the one the fragment
     * shader samples.
     */
    private val mTarget = if (oes) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D
    /**
     * Only the fragment shader differs; the OES one needs the external-image extension and
     * samplerExternalOES.
     */
    private val mProgram = createProgram(VERTEX_SHADER, if (oes) FRAGMENT_OES else FRAGMENT_2D)
    private val aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition")
    private val aTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord")
    private val uMvpMatrix = GLES20.glGetUniformLocation(mProgram, "uMvpMatrix")
    private val uTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix")

    /**
     * sTexture is never set, so it keeps its default of unit 0; that is why the texture is bound
     * on GL_TEXTURE0.
     */
    fun draw(texId: Int, texMatrix: FloatArray?, mvpMatrix: FloatArray?) {
        GLES20.glUseProgram(mProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(mTarget, texId)
        // A null matrix falls back to identity, so with both null the texture fills the viewport
        // unchanged.
        GLES20.glUniformMatrix4fv(uMvpMatrix, 1, false, mvpMatrix ?: IDENTITY, 0)
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix ?: IDENTITY, 0)
        GLES20.glEnableVertexAttribArray(aPosition)
        // A stride of 8 bytes is two floats per vertex, the same in both buffers.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, VERTICES)
        GLES20.glEnableVertexAttribArray(aTexCoord)
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8, TEX_COORDS)
        // The four vertices in strip order (bottom left, bottom right, top left, top right) give
        // two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTexCoord)
        // Resetting the binding and program leaves clean state for the next pass, such as the
        // landmark or watermark drawing.
        GLES20.glBindTexture(mTarget, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * Deletes only the program; textures passed to draw belong to the caller.
     */
    fun release() {
        GLES20.glDeleteProgram(mProgram)
    }

    companion object {
        /**
         * Shared by every instance as the default for a null matrix.
         */
        val IDENTITY = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

        /** Turns a bitmap upside down, since texture rows start at the bottom. */
        val FLIP_VERTICAL = floatArrayOf(1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f)

        /**
         * Quad corners in clip space; unscaled they cover the whole viewport, and the MVP matrix
         * scales them for cropping.
         */
        private val VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        /**
         * Texture corners matching VERTICES in order; uTexMatrix maps them, for example to rotate
         * or flip the image.
         */
        private val TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        /**
         * Positions go through the MVP matrix and texture coordinates through the texture matrix;
         * only xy is passed on.
         */
        private const val VERTEX_SHADER = "uniform mat4 uMvpMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMvpMatrix * aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n"
        private const val FRAGMENT_2D = "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n"
        /**
         * The extension directive must precede all other tokens, or the OES sampler will not
         * compile.
         */
        private const val FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n"

        /**
         * GL reads client-side arrays from direct buffers in native byte order. A float takes 4
         * bytes, so 8 values use 32 bytes. Rewinding to 0 makes GL read from the first value.
         */
        fun floatBuffer(vararg values: Float): FloatBuffer {
            val buffer = ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            buffer.put(values)
            buffer.position(0)
            return buffer
        }

        /**
         * Returns the program id even when linking fails; the failure is only logged, and callers
         * get no error.
         */
        fun createProgram(vertexSource: String, fragmentSource: String): Int {
            val program = GLES20.glCreateProgram()
            val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)
            val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            // Attached shaders are only flagged here and go away with the program.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            // Shader compile errors are not checked separately; they surface here as a failed
            // link.
            if (status[0] != GLES20.GL_TRUE) {
                Log.e("TextureProgram", "link: " + GLES20.glGetProgramInfoLog(program))
            }
            return program
        }

        private fun loadShader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            // No compile check here; createProgram reports problems through the link status.
            return shader
        }

        /** A new texture of the given target, linear filtering, clamped edges. */
        fun createTexture(target: Int): Int {
            // Leaves the new texture bound to target, so a caller can upload pixels right away, as
            // WatermarkProgram does.
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(target, textures[0])
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // Clamping is required for non-power-of-two 2D textures in GLES 2.0 and is the only
            // wrap mode for external OES textures.
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            return textures[0]
        }
    }
}
