package com.vo.erdwsw.home;

/**
 * Outcome of combining the changed voice with the recorded video: onSuccess gets the path of
 * the new mp4, onFailure is called when any step fails.
 */
public interface OnEditorListener {
    void onSuccess(String path);

    /**
     * No path or cause is given, so all failing steps look alike to the caller.
     */
    void onFailure();
}
