// Stand-in for the FaceUnity face-tracking SDK (not served here: its engine is Android native
// code). An effect: the name and path of its bundle, its icon, how many faces it takes, its type.
package com.faceunity.entity;

public class Effect {
    private final String bundleName;
    private final int resId;
    private final String path;
    private final int maxFace;
    private final int effectType;
    private final int description;

    public Effect(String bundleName, int resId, String path, int maxFace, int effectType, int description) {
        this.bundleName = bundleName;
        this.resId = resId;
        this.path = path;
        this.maxFace = maxFace;
        this.effectType = effectType;
        this.description = description;
    }

    public String getPath() {
        return path;
    }
}
