/*
 * Tests VideoActivity playback against the local server, which serves the media and records, for
 * each UID, the viewer events the player reports. There are two play helpers. One taps a details
 * action and builds the activity from the intent that tap records. The other builds the intent
 * directly from a media name, the TRAILER flag, UID 7 and args. Tests then check server.events(7)
 * and liveEvents(7), the latest alert dialog, and the player's duration, position and isPlaying.
 * Some tests change the server first: they shorten the event lifetime, replace it with one that
 * answers "{}", or hold background tasks so the player can be seen before the stream loads.
 */
package com.welrotix;

import static com.welrotix.TestSupport.openDetails;
import static com.welrotix.TestSupport.texts;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.sun.net.httpserver.HttpServer;
import com.welrotix.fragments.MovieDetails;
import com.welrotix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;


@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Kept so tests can read events(7) and liveEvents(7) and set the event lifetime.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /** Taps the details screen's button with the label and starts the activity it asks for. */
    private static ActivityController<VideoActivity> play(Home home, MovieDetails details, String label) {
        // The label must equal a button's whole text, so "Play Movie" and "Play Trailer" pick
        // different buttons.
        ViewGroup row = (ViewGroup) details.getView().findViewById(R.id.movie_actions);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (texts(row.getChildAt(i)).contains(label)) {
                row.getChildAt(i).performClick();
            }
        }
        // The click only records the intent, and the helper builds VideoActivity from it itself.
        // If nothing was started the intent is null.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /** Starts the player on a stream as the details screen would. */
    private static VideoActivity play(String media, boolean trailer) {
        // The media base comes from event_server_url with "/event" replaced by "/media/", so a URL
        // ending in /event becomes one ending in /media/, and the media name such as movie.mpd is
        // appended.
        String base = RuntimeEnvironment.getApplication().getString(R.string.event_server_url).replace("/event", "/media/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("stream_url", base + media)
                .putExtra("TRAILER", trailer)
                .putExtra("UID", 7)
                .putExtra("args", "{\"sku\":\"10001-buy\",\"order_id\":501}");
        // setup runs the activity through create, start and resume, so playback begins loading at
        // once.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static String dialogMessage() throws Exception {
        // The dialog appears only after background work, so this waits for it instead of reading
        // it straight away.
        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void trailerPlaysWithoutAViewerCheckAndClosesAtTheEnd() throws Exception {
        Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        final VideoActivity video = play(home, openDetails(home, 10004), "Play Trailer").get();
        waitFor(() -> video.getDuration() > 1000);
        // The trailer stream lasts about 2000 ms, and no events were recorded for UID 7, which
        // shows trailers register no viewer.
        assertEquals(2000, video.getDuration(), 100);
        assertEquals(0, server.events(7).size());
        // The activity finishes by itself when the trailer ends.
        waitFor(() -> video.isFinishing());
    }

    @Test
    public void movieRegistersThenHeartbeatsPausesResumesAndLeaves() throws Exception {
        Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        ActivityController<VideoActivity> controller = play(home, openDetails(home, 10001), "Play Movie");
        final VideoActivity video = controller.get();
        // Registration records an event with the value "start".
        waitFor(() -> server.events(7).containsValue("start"));
        waitFor(() -> video.getDuration() > 1000);
        assertEquals(3000, video.getDuration(), 100);
        // the heartbeat
        waitFor(() -> server.events(7).containsValue("play"));
        // The heartbeat changes the value of the same event to "play" rather than adding a second
        // event.
        assertEquals(1, server.events(7).size());

        // The only event so far; its id is used to follow it through pause.
        final int first = server.events(7).keySet().iterator().next();
        video.pause();
        // Pausing changes the value of the first event to "pause".
        waitFor(() -> "pause".equals(server.events(7).get(first)));
        video.start();
        // Resuming registers a new event, so two ids exist, and the one that is not first is the
        // new one.
        waitFor(() -> server.events(7).size() == 2);
        final int second = server.events(7).keySet().stream().filter(id -> id != first).findFirst().get();

        // Stopping the activity removes the current (second) event, while the paused first event
        // stays.
        controller.pause().stop();
        waitFor(() -> !server.events(7).containsKey(second));
        assertTrue(server.events(7).containsKey(first));

        // coming back registers again and plays on a new player
        controller.restart().resume();
        // The size returns to two once the replacement registration arrives.
        waitFor(() -> server.events(7).size() == 2);
        waitFor(() -> video.isPlaying());
    }

    @Test
    public void aViewerPastTheLimitIsRefusedAndCancellingCloses() throws Exception {
        // Three players on UID 7 open one after another. The server holds two live events, the
        // third player gets the too-many-viewers dialog, and the count stays at 2.
        final VideoActivity first = play("movie.mpd", false);
        waitFor(() -> server.liveEvents(7) == 1);
        play("movie.mpd", false);
        waitFor(() -> server.liveEvents(7) == 2);
        final VideoActivity third = play("movie.mpd", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_player_too_many_viewers_msg), dialogMessage());
        assertEquals(2, server.liveEvents(7));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Idling runs the dialog's cancel handling, which finishes only the refused player.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void eventAnswersWithoutAllowOrIdAreRefusals() throws Exception {
        final VideoActivity video = play("movie.mpd", false);
        waitFor(() -> video.isPlaying());
        // The server is stopped and replaced on the event port by one that answers "{}" to every
        // request, so no answer holds an allow or an id.
        StandInServer.stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.event_server_url)).getPort();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        try {
            String limit = RuntimeEnvironment.getApplication().getString(R.string.video_player_too_many_viewers_msg);
            video.pause();
            assertEquals(limit, dialogMessage());
            // The reset makes the next dialogMessage wait for a new dialog instead of returning
            // the previous one.
            ShadowAlertDialog.reset();
            video.start();
            assertEquals(limit, dialogMessage());
            ShadowAlertDialog.reset();
            play("movie.mpd", false);
            assertEquals(limit, dialogMessage());
        } finally {
            // Stopped in finally so the port is freed even when an assert fails.
            empty.stop(0);
        }
    }

    @Test
    public void refusedHeartbeatPausesAndShowsTheLimitDialog() throws Exception {
        // An event lifetime of 0 makes the server refuse the heartbeat; the player then pauses and
        // shows the limit dialog.
        server.setEventTimeToLive(0);
        final VideoActivity video = play("movie.mpd", false);
        waitFor(() -> video.isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_player_too_many_viewers_msg), dialogMessage());
        assertFalse(video.isPlaying());
    }

    @Test
    public void dashUnlessTheUrlHoldsMp4AndBadStreamsShowTheErrorDialog() throws Exception {
        // A URL without "mp4" plays as DASH, and this manifest lasts about 3000 ms.
        final VideoActivity dash = play("movie.mpd", false);
        waitFor(() -> dash.getDuration() > 1000);
        assertEquals(3000, dash.getDuration(), 100);

        // the manifest read as a progressive file is an error
        play("movie.mpd?as=.mp4", false);
        // Reading the manifest as a progressive file fails, and the dialog carries the playback
        // error title.
        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_player_playback_error_title), shadowOf(dialog).getTitle().toString());

        ShadowAlertDialog.reset();
        // A missing file gives a message that starts with the playback error prefix, and
        // cancelling that dialog finishes the activity.
        final VideoActivity missing = play("none.mp4", true);
        assertTrue(dialogMessage().startsWith(RuntimeEnvironment.getApplication().getString(R.string.video_player_playback_error_prefix)));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void skipsStayWithinTheStreamAndKeysDriveTheController() throws Exception {
        // keys that come while the stream still loads, before there is a controller
        TestSupport.holdBackground();
        // Background tasks are held, so the stream never loads and no controller exists. The
        // center key is then ignored without failing, and a full BACK press finishes the activity.
        VideoActivity loading = play("trailer.mp4", true);
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(loading.isFinishing());
        // Restores the normal AsyncTask executor so the next player can load.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        final VideoActivity video = play("trailer.mp4", true);
        waitFor(() -> video.isPlaying());
        // mController is private, so it is read by reflection to check whether it is showing.
        java.lang.reflect.Field field = VideoActivity.class.getDeclaredField("mController");
        field.setAccessible(true);
        MediaController controller = (MediaController) field.get(video);

        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(video.isPlaying());
        // Skipping backward near the start stops at position 0 instead of going negative.
        video.skipBackward();
        assertEquals(0, video.getCurrentPosition());
        // From one second before the end, skipping forward stops at the duration, within 1 ms.
        video.seekTo(video.getDuration() - 1000);
        video.skipForward();
        assertEquals(video.getDuration(), video.getCurrentPosition(), 1);

        controller.hide();
        // With the controller hidden, the center key is consumed and shows it, and BACK is
        // consumed and hides it without finishing the activity.
        assertTrue(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(controller.isShowing());
        assertTrue(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(controller.isShowing());
        assertFalse(video.isFinishing());

        video.seekTo(0);
        // The play/pause key toggles the paused player back to playing.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(() -> video.isPlaying());
    }
}
