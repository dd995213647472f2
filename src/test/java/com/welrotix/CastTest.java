/*
 * Tests of sending a movie to a cast device. With VideoCastManager marked connected, Play Movie
 * hands MediaInfo to the device and starts no local activity. Without a device, Play Trailer
 * starts VideoActivity. Direct calls also check how WelroTixCastUtils.movieFromIntent builds the
 * subtitle and how CastUtils.playMovie fills the image slots.
 */
package com.welrotix;

import static com.welrotix.TestSupport.openDetails;
import static com.welrotix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.welrotix.cast.CastUtils;
import com.welrotix.cast.WelroTixCastUtils;
import com.welrotix.fragments.MovieDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static void tap(MovieDetails details, String label) {
        // Every action button whose texts contain the label is clicked. With no match nothing
        // happens, and with several matches each one is clicked.
        ViewGroup row = (ViewGroup) details.getView().findViewById(R.id.movie_actions);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (texts(row.getChildAt(i)).contains(label)) {
                row.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void playMovieGoesToTheConnectedDevice() throws Exception {
        Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        // The device is marked connected before the details screen opens, so Play Movie finds a
        // connected device.
        VideoCastManager.getInstance().setConnected(true);
        tap(openDetails(home, 10001), "Play Movie");

        // No activity is started locally, so playback went to the device.
        assertNull(shadowOf(home).getNextStartedActivity());
        VideoCastManager device = VideoCastManager.getInstance();
        MediaInfo media = device.getMediaInfo();
        assertEquals(home.getString(R.string.event_server_url).replace("/event", "/media/movie.mpd"), media.getContentId());
        assertEquals("video/mp4", media.getContentType());
        assertEquals("The Long Night", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The subtitle joins release year and rating with " - ". Playback starts at position 0
        // with autoplay on.
        assertEquals("2005 - PG-13", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(0, device.getPosition());
        assertEquals(true, device.isAutoPlay());
    }

    @Test
    public void withNoDeviceTheTrailerPlaysHere() throws Exception {
        Home home = TestSupport.loaded(TestSupport.launch().get());
        tap(openDetails(home, 10004), "Play Trailer");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // The local player gets the title with " - Trailer" appended. Nothing is loaded onto the
        // cast manager.
        assertEquals("Iron Valley - Trailer", intent.getStringExtra("node_title"));
        assertNull(VideoCastManager.getInstance().getMediaInfo());
    }

    @Test
    public void subtitleJoinsTheYearAndRatingThatArePresent() {
        Intent intent = new Intent().putExtra("release_date", "2012").putExtra("mpaa_rating", "PG");
        // With both extras present, the subtitle is year, " - ", rating. With one extra it is that
        // value alone, and with neither it is an empty string, so no separator is ever left
        // dangling.
        assertEquals("2012 - PG", WelroTixCastUtils.movieFromIntent(intent).subtitle);
        assertEquals("PG", WelroTixCastUtils.movieFromIntent(new Intent().putExtra("mpaa_rating", "PG")).subtitle);
        assertEquals("2012", WelroTixCastUtils.movieFromIntent(new Intent().putExtra("release_date", "2012")).subtitle);
        assertEquals("", WelroTixCastUtils.movieFromIntent(new Intent()).subtitle);
    }

    @Test
    public void aLargeImageAloneFillsBothImageSlots() {
        VideoCastManager device = VideoCastManager.getInstance();
        device.setConnected(true);
        CastUtils.CastMovie movie = WelroTixCastUtils.movieFromIntent(new Intent()
                .putExtra("stream_url", "http://host/movie.mp4").putExtra("image_url", "http://host/poster.jpg"));
        CastUtils.playMovie(RuntimeEnvironment.getApplication(), device, movie, 0);
        // With only image_url set, the same large image fills both metadata image slots.
        assertEquals(2, device.getMediaInfo().getMetadata().getImages().size());

        movie.imageThumbUrl = "http://host/thumb.jpg";
        CastUtils.playMovie(RuntimeEnvironment.getApplication(), device, movie, 0);
        // Once a thumbnail is set, slot 0 holds the thumbnail and slot 1 the large image.
        assertEquals("http://host/thumb.jpg", device.getMediaInfo().getMetadata().getImages().get(0).getUrl().toString());
        assertEquals("http://host/poster.jpg", device.getMediaInfo().getMetadata().getImages().get(1).getUrl().toString());

        movie.imageLargeUrl = null;
        movie.imageThumbUrl = null;
        CastUtils.playMovie(RuntimeEnvironment.getApplication(), device, movie, 0);
        // With both URLs null, the metadata carries no images at all.
        assertEquals(0, device.getMediaInfo().getMetadata().getImages().size());
    }
}
