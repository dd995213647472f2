/*
 * Builds a CastMovie from the string extras of an Intent, fixing the content type to MP4 and
 * joining release date and rating into the subtitle. Studio and thumbnail are never set, so
 * createMetadata later uses the large image for both image slots.
 */
package com.welrotix.cast;

import android.content.Intent;
import android.text.TextUtils;

import com.welrotix.cast.CastUtils.CastMovie;

public class WelroTixCastUtils {
    public static CastMovie movieFromIntent(Intent intent) {
        CastMovie movie = new CastMovie();
        movie.title = intent.getStringExtra("node_title");
        movie.imageLargeUrl = intent.getStringExtra("image_url");
        movie.url = intent.getStringExtra("stream_url");
        movie.contentType = CastMovie.CONTENT_TYPE_VIDEO_MP4;

        String releaseDate = intent.getStringExtra("release_date");
        String rating = intent.getStringExtra("mpaa_rating");

        // For example, release date "D" and rating "R" give "D - R", only a rating gives "R", and
        // neither gives an empty string rather than null.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(releaseDate)) {
            builder.append(releaseDate);
        }
        if (!TextUtils.isEmpty(rating)) {
            if (builder.length() > 0) {
                builder.append(" - ");
            }
            builder.append(rating);
        }
        movie.subtitle = builder.toString();

        return movie;
    }
}
