package com.vo.erdwsw.base.renderer

/** What the camera renderer reports to its screen; every call but onCameraChanged is on the GL thread. */
interface OnRendererStatusListener {
    /**
     * Called once the camera texture exists, before the camera is asked to open.
     */
    fun onSurfaceCreated()

    fun onSurfaceChanged(viewWidth: Int, viewHeight: Int)

    /**
     * One camera frame: the latest NV21 preview bytes, the camera's OES texture, the preview size
     * (sensor orientation) and the matrices that show it upright and mirrored like the preview.
     * Returns the texture to show and record.
     */
    fun onDrawFrame(
        cameraNv21Byte: ByteArray?,
        cameraTextureId: Int,
        cameraWidth: Int,
        cameraHeight: Int,
        mvpMatrix: FloatArray?,
        texMatrix: FloatArray?,
        timeStamp: Long
    ): Int

    /**
     * Called from onPause while the GL context is still current, so GL objects must be freed here.
     */
    fun onSurfaceDestroy()

    /** Called on the camera thread once a camera is open. */
    fun onCameraChanged(cameraFacing: Int, cameraOrientation: Int)
}
