// Stand-in for the FaceUnity face-tracking SDK's renderer (not served here: its engine is Android
// native code). It tracks no faces and draws no effects: onDrawFrame hands the camera texture back
// unchanged. It keeps the settings it is given and tells its listeners what it did: an effect
// counts as loaded on the first frame after it is chosen, tracking reports 0 faces, and the
// frame rate is measured every 10 frames.
package com.faceunity;

import android.content.Context;
import android.os.SystemClock;

import com.faceunity.entity.Effect;

import java.util.Arrays;

public class FURenderer {
    /** The `what` of onBundleLoadComplete for an effect bundle. */
    public static final int ITEM_ARRAYS_EFFECT_INDEX = 1;
    /** The `type` of onTrackStatusChanged for face tracking. */
    public static final int TRACK_TYPE_FACE = 1024;
    private static final int FPS_FRAMES = 10;

    public interface OnFUDebugListener {
        void onFpsChange(double fps, double renderTime);
    }

    public interface OnTrackingStatusChangedListener {
        void onTrackStatusChanged(int type, int status);
    }

    public interface OnBundleLoadCompleteListener {
        void onBundleLoadComplete(int what);
    }

    /** The real SDK loads its engine and AI models here; the stand-in has none to load. */
    public static void initFURenderer(Context context) {
    }

    private final OnFUDebugListener debugListener;
    private final OnTrackingStatusChangedListener trackingListener;
    private final OnBundleLoadCompleteListener bundleListener;
    private volatile Effect effect;
    private volatile boolean effectPending;
    private volatile int maxFaces;
    private volatile String bgPath;
    private volatile int bgMode;
    private volatile int cartoonStyle;
    private volatile boolean beautificationOn;
    private volatile float edgeDistance;
    private volatile int cameraFacing;
    private volatile int imageOrientation;
    private int trackStatus = -1;
    private int frames;
    private long fpsStart;
    private long renderNanos;

    private FURenderer(Builder builder) {
        maxFaces = builder.maxFaces;
        effect = builder.effect;
        bgPath = builder.bgPath;
        imageOrientation = builder.imageOrientation;
        beautificationOn = builder.needFaceBeauty;
        debugListener = builder.debugListener;
        trackingListener = builder.trackingListener;
        bundleListener = builder.bundleListener;
    }

    public void onSurfaceCreated() {
        effectPending = effect != null && !isEmpty(effect.getPath());
        trackStatus = -1;
        frames = 0;
        renderNanos = 0;
    }

    public void onSurfaceDestroyed() {
        frames = 0;
    }

    /** Dual input: the camera texture is handed back unchanged. */
    public int onDrawFrame(byte[] img, int texId, int width, int height) {
        frameDrawn(SystemClock.elapsedRealtimeNanos());
        return texId;
    }

    /** Bytes only: with no input texture there is none to hand back, so 0 (no texture). */
    public int onDrawFrame(byte[] img, int width, int height) {
        frameDrawn(SystemClock.elapsedRealtimeNanos());
        return 0;
    }

    public void onEffectSelected(Effect effect) {
        this.effect = effect;
        effectPending = effect != null && !isEmpty(effect.getPath());
    }

    public void onBackgroundSelected(String path, int mode) {
        bgPath = path;
        bgMode = mode;
    }

    public void setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
    }

    public void setCartoonFilter(int style) {
        cartoonStyle = style;
    }

    public void setBeautificationOn(boolean on) {
        beautificationOn = on;
    }

    public void setEdgeDistance(float distance) {
        edgeDistance = distance;
    }

    public void onCameraChange(int cameraFacing, int cameraOrientation) {
        this.cameraFacing = cameraFacing;
        imageOrientation = cameraOrientation;
    }

    /** No face tracking here, so never a face. */
    public int getTrackedFaceCount() {
        return 0;
    }

    /** No face tracked: every landmark is 0. */
    public void getLandmarksData(int faceIndex, float[] landmarks) {
        Arrays.fill(landmarks, 0f);
    }

    private void frameDrawn(long start) {
        if (effectPending) {
            effectPending = false;
            if (bundleListener != null) {
                bundleListener.onBundleLoadComplete(ITEM_ARRAYS_EFFECT_INDEX);
            }
        }
        int status = getTrackedFaceCount();
        if (status != trackStatus) {
            trackStatus = status;
            if (trackingListener != null) {
                trackingListener.onTrackStatusChanged(TRACK_TYPE_FACE, status);
            }
        }
        long end = SystemClock.elapsedRealtimeNanos();
        if (frames == 0) {
            fpsStart = start;
        }
        frames++;
        renderNanos += end - start;
        if (frames == FPS_FRAMES) {
            if (debugListener != null && end > fpsStart) {
                debugListener.onFpsChange(FPS_FRAMES * 1e9 / (end - fpsStart), renderNanos / 1e6 / FPS_FRAMES);
            }
            frames = 0;
            renderNanos = 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class Builder {
        private int maxFaces = 1;
        private Effect effect;
        private String bgPath;
        private int imageOrientation;
        private boolean needFaceBeauty;
        private OnFUDebugListener debugListener;
        private OnTrackingStatusChangedListener trackingListener;
        private OnBundleLoadCompleteListener bundleListener;

        public Builder(Context context) {
        }

        public Builder maxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        /** Engine option of the real SDK (3D avatars); nothing to switch here. */
        public Builder setNeedAnimoji3D(boolean need) {
            return this;
        }

        /** The kind of input texture (1: OES); the stand-in hands any texture back as it came. */
        public Builder inputTextureType(int type) {
            return this;
        }

        public Builder defaultEffect(Effect effect) {
            this.effect = effect;
            return this;
        }

        public Builder defaultBgPath(String path) {
            bgPath = path;
            return this;
        }

        public Builder inputImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        /** Engine option of the real SDK (body AI model); nothing to load here. */
        public Builder setLoadAiHumanProcessor(boolean load) {
            return this;
        }

        /** Engine option of the real SDK (bodies tracked); no tracking here. */
        public Builder maxHumans(int maxHumans) {
            return this;
        }

        public Builder setNeedFaceBeauty(boolean need) {
            needFaceBeauty = need;
            return this;
        }

        public Builder setOnFUDebugListener(OnFUDebugListener listener) {
            debugListener = listener;
            return this;
        }

        public Builder setOnTrackingStatusChangedListener(OnTrackingStatusChangedListener listener) {
            trackingListener = listener;
            return this;
        }

        public Builder setOnBundleLoadCompleteListener(OnBundleLoadCompleteListener listener) {
            bundleListener = listener;
            return this;
        }

        public FURenderer build() {
            return new FURenderer(this);
        }
    }
}
