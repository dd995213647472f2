package com.welrotix;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.welrotix.cast.CastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the shared image loading options and tells whether the app runs on an Amazon Fire device.
 */
public class WelroTixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Purchase rebuilds the details screen by detaching and attaching it in one transaction;
        // only the older fragment state manager recreates the view for that.
        FragmentManager.enableNewStateManager(false);
        CastUtils.initializeCastManager(this, getString(R.string.cast_app_id));
    }

    /**
     * Images are cached in memory and on disk; one that fails to load shows the placeholder.
     */
    public static DisplayImageOptions GetImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.placeholder)
                .build();
    }

    /**
     * The same, with the given placeholder shown while loading, for an empty URL and on failure.
     */
    public static DisplayImageOptions GetImageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .cloneFrom(GetImageOptions())
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .build();
    }

    public static ImageLoaderConfiguration GetImageLoaderConfiguration(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(GetImageOptions())
                .build();
    }

    public static boolean isAmazonFireDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
