// Stand-in for the FaceUnity face-tracking SDK (not served here: its engine is Android native
// code). The GL helpers its callers use: the identity matrix and the GL ES version to ask for.
package com.faceunity.gles.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.Matrix;

public class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /** 3 when the device reports GL ES 3.0 or later, else 2. */
    public static int getSupportGlVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x30000 ? 3 : 2;
    }
}
