package com.vo.erdwsw.base.renderer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * The watermark of recorded videos: the app's name as a texture, drawn in the bottom right
 * corner. Created on the preview's GL thread; the encoder's context shares its texture and
 * program.
 */
class WatermarkProgram(context: Context) {
    private val mProgram = TextureProgram(false)
    private val mTextureId: Int
    private val mWidth: Int
    private val mHeight: Int

    init {
        val text = context.applicationInfo.loadLabel(context.packageManager).toString()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = 48f
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK)
        // Adds 4 px of padding on each side. Both sizes stay at least 1, since createBitmap
        // refuses a zero size.
        mWidth = maxOf(1, paint.measureText(text).toInt() + 8)
        mHeight = maxOf(1, paint.fontSpacing.toInt() + 8)
        val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
        // ascent is negative, so this baseline keeps the tops of the glyphs 4 px below the top
        // edge.
        Canvas(bitmap).drawText(text, 4f, 4f - paint.ascent(), paint)
        mTextureId = TextureProgram.createTexture(GLES20.GL_TEXTURE_2D)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // GL keeps its own copy after the upload, so the bitmap can be recycled.
        bitmap.recycle()
    }

    /** Draws over a frame of the given size: a third of its width, a small margin from the edges. */
    fun draw(frameWidth: Int, frameHeight: Int) {
        // For a 720x1280 frame this gives width 240, margin 24 and a viewport at x 456, y 24. GL
        // viewports count y from the bottom, which puts it bottom right.
        val width = frameWidth / 3
        val height = width * mHeight / mWidth
        val margin = frameWidth / 30
        GLES20.glViewport(frameWidth - width - margin, margin, width, height)
        GLES20.glEnable(GLES20.GL_BLEND)
        // The uploaded bitmap is premultiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        // FLIP_VERTICAL is needed because bitmap rows start at the top. A null MVP fills the
        // viewport.
        mProgram.draw(mTextureId, TextureProgram.FLIP_VERTICAL, null)
        GLES20.glDisable(GLES20.GL_BLEND)
        // Restores the full-frame viewport for whatever is drawn next.
        GLES20.glViewport(0, 0, frameWidth, frameHeight)
    }

    fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)
        mProgram.release()
    }
}
