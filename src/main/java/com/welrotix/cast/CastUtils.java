/*
 * Turns a plain movie description into Cast media objects and hands them to the Cast companion
 * library. initializeCastManager configures the shared VideoCastManager once. playMovie then
 * builds a MediaInfo from a CastMovie, using createMetadata for title, subtitle, studio and
 * artwork, and opens the library's cast controller screen at the given position. CastMovie is a
 * mutable holder that callers fill in before calling playMovie.
 */
package com.welrotix.cast;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * A set of helpful utility methods to deal with Cast-related operations.
 */
public class CastUtils {
    /**
     * Initializes Cast manager using the application context and a default cast configuration.
     *
     * @param context the application context
     * @param applicationId the application id
     */
    public static void initializeCastManager(Application context, String applicationId) {
        // The configuration is built once from the given application id and passed to initialize,
        // and this method offers no way to change an option afterwards.
        CastConfiguration options = new CastConfiguration.Builder(applicationId)
                .enableAutoReconnect()
                .enableCaptionManagement()
                .enableDebug()
                .enableLockScreen()
                .enableWifiReconnection()
                .enableNotification()
                .addNotificationAction(1, true)
                .addNotificationAction(4, true)
                .build();
        VideoCastManager.initialize(context , options);
    }

    public static void playMovie(Context context, VideoCastManager castManager, CastMovie movie, int position) {
        MediaMetadata movieMetadata = createMetadata(movie);
        // The movie URL becomes the content id, and the stream is marked as buffered, meaning a
        // finite file rather than a live stream.
        MediaInfo mediaInfo = new MediaInfo.Builder(movie.url)
                .setContentType(movie.contentType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata)
                .build();
        // The given position is handed to the library as the start position, and the true flag
        // asks it to begin playback right away.
        castManager.startVideoCastControllerActivity(context, mediaInfo, position, true);
    }

    private static MediaMetadata createMetadata(CastMovie movie) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, movie.title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, movie.subtitle);
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, movie.studio);
        // The order of images matters, because a thumbnail, when present, is added first. For
        // example, with a thumbnail and a large image the list is [thumb, large]; with only a
        // large image it is [large, large]; with neither there are no images.
        if (!TextUtils.isEmpty(movie.imageThumbUrl)) {
            WebImage smallImage = new WebImage(Uri.parse(movie.imageThumbUrl));
            movieMetadata.addImage(smallImage);
        }
        if (!TextUtils.isEmpty(movie.imageLargeUrl)) {
            WebImage image = new WebImage(Uri.parse(movie.imageLargeUrl));
            // with no thumbnail, the large image fills both image slots
            if (movieMetadata.getImages().isEmpty()) {
                movieMetadata.addImage(image);
            }
            movieMetadata.addImage(image);
        }
        return movieMetadata;
    }

    public static class CastMovie {
        public static final String CONTENT_TYPE_VIDEO_MP4 = "video/mp4";
        public String title;
        public String subtitle;
        public String studio;
        public String imageThumbUrl;
        public String imageLargeUrl;
        public String url;
        public String contentType;
    }
}
