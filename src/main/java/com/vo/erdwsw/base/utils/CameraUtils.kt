package com.vo.erdwsw.base.utils

import android.hardware.Camera

object CameraUtils {
    /**
     * The orientation of the first camera facing cameraFacing. With no such camera the usual
     * value is returned: 270 for the front camera, 90 for the back one.
     */
    @Suppress("DEPRECATION")
    fun getCameraOrientation(cameraFacing: Int): Int {
        val info = Camera.CameraInfo()
        // Stops at the first camera with a matching facing, like Camera1Renderer. Orientation is
        // in degrees: 0, 90, 180 or 270.
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == cameraFacing) {
                return info.orientation
            }
        }
        return if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) 270 else 90
    }
}
