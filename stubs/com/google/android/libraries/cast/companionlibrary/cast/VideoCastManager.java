/*
 * Stand-in for the Cast Companion Library's VideoCastManager, which no registry serves. A Cast
 * device is hardware and is not rebuilt: this manager keeps whether one is connected (none until a
 * test's own call connects one) and, for startVideoCastControllerActivity, the media, position
 * and autoplay flag it was handed, as the device would receive them.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;

public class VideoCastManager {

    private static VideoCastManager sInstance;

    private boolean mConnected;
    private MediaInfo mMediaInfo;
    private int mPosition;
    private boolean mAutoPlay;

    /**
     * Sets up the shared manager at the app's start, with no device connected.
     */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        sInstance = new VideoCastManager();
        return sInstance;
    }

    /**
     * Throws IllegalStateException before initialize, as the library does.
     */
    public static synchronized VideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("VideoCastManager is not initialized");
        }
        return sInstance;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Connects or disconnects the stand-in device.
     */
    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * Hands the media to the connected device; with none connected nothing is sent.
     */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
        if (!mConnected) {
            return;
        }
        mMediaInfo = mediaInfo;
        mPosition = position;
        mAutoPlay = shouldStart;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }
}
