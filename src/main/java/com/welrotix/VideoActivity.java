/*
 * Plays a video in ExoPlayer behind a custom media controller and, unless the video is a trailer,
 * registers the viewing with an event server and keeps it alive. onCreate builds the player and
 * starts Video_Thread, which reads the intent extras off the main thread and then creates the
 * controller. Trailers then play at once; other videos play only after Event_POST is granted an
 * event id. That id is kept in EID and used in the URLs of later heartbeat, pause and end
 * requests. myTimer drives the heartbeats and is cancelled or replaced on pause and stop, and
 * onStop releases the player, so onRestart must rebuild both.
 */
package com.welrotix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.welrotix.controllers.WelroTixVideoController;
import com.welrotix.models.AccountModel;
import com.welrotix.service.DeviceUuid;
import com.welrotix.web.JsonNetworkRequest;
import com.welrotix.web.WebService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This video activity handles *both* DASH streams and mp4 content. The streaming url
 * will always have ".mp4" in it if the media is not a stream.
 *
 */


public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    /**
     * Created in Video_Thread.onPostExecute, so it stays null until the extras are read;
     * dispatchKeyEvent checks for null before using it.
     */
    private WelroTixVideoController mController;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder holder;
    /**
     * Read from the "stream_url" extra in setArguments; play() chooses a progressive or DASH
     * source by whether it contains ".mp4".
     */
    private String STREAM_URL;
    /**
     * From the "TRAILER" extra; when true, no event-server request is sent and the heartbeat timer
     * is never started.
     */
    private boolean is_trailer = false;
    /**
     * A cancelled Timer cannot take new tasks, so pause and onRestart replace it with a fresh one,
     * while stopTimer in onStop only cancels it.
     */
    private Timer myTimer = new Timer();
    /**
     * Milliseconds, used as both the first delay and the repeat period, so the first heartbeat
     * goes out 10 s after the grant and then every 10 s.
     */
    private static final long HEARTBEAT_PERIOD = 10000;
    /**
     * onStop does its teardown only when this is non-null, which holds once onCreate or onRestart
     * has started a task.
     */
    private Video_Thread thread;
    private Handler handler;

    private ExoPlayer exoPlayer;
    private MediaSource mediaSource;
    private DataSource.Factory mediaDataSourceFactory;
    private PlayerView exoPlayerView;

    private Integer androidSdkInt = Build.VERSION.SDK_INT;

    public static final String STS_CLIENT_ENDPOINT = "https://sts.streamapp.example/v2/OAuth2-13";
    private static final String STS_CLIENT_ID = "YOUR_STS_CLIENT_ID";
    private static final String STS_CLIENT_SECRET = "YOUR_STS_CLIENT_SECRET";
    private static final String STS_CLIENT_SCOPE = "http://streamapp.example/";
    /**
     * Base event URL from a string resource; the PUT and DELETE requests append "/" plus EID to
     * it.
     */
    private String EVENT_SERVER_PROD;
    private static final String credentials = "YOUR_EVENT_USER" + ":" + "YOUR_EVENT_PASSWORD";
    /**
     * Value for the Basic Authorization header; NO_WRAP keeps the encoding on one line with no
     * trailing newline, as a header value needs.
     */
    private static final String ENCODED_AUTH = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    private String DEVICE_ID;
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * SKU and ORDER_ID come from the "args" JSON extra, UID from the "UID" extra, and TID is set
     * to 0; all are sent in the POST body.
     */
    private String SKU;
    private int ORDER_ID;
    private int UID;
    private int TID;
    /**
     * Event id returned by the server; 0 means none has been granted, and onStop then sends no
     * DELETE.
     */
    private int EID;
    private Intent intent;

    /**
     * Hidden once playback actually starts, and before any refusal or error dialog is shown.
     */
    private ProgressBar buffer_spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DEVICE_ID = DeviceUuid.id(this);
        EVENT_SERVER_PROD = getString(R.string.event_server_url);
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video);

        buffer_spinner = (ProgressBar)findViewById(R.id.loadSpinner);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // change background color
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(32, 0, 0, 0)));
            actionBar.setDisplayShowHomeEnabled(true);

            actionBar.hide();
        }

        // Kept in a field because setArguments reads it later on the background thread.
        intent = getIntent();

        is_trailer = intent.getBooleanExtra("TRAILER", false);

        getWindow().setFormat(PixelFormat.UNKNOWN);

        // Created on the main thread, so Runnables posted from the timer thread or from play() run
        // on the UI thread.
        handler = new Handler();

        //there ya go, just set the title
        this.setTitle(intent.getStringExtra("node_title"));

        // onStop releases this player, which is why onRestart builds a new one the same way.
        exoPlayer = new ExoPlayer.Builder(getApplicationContext()).build();
        exoPlayerView = findViewById(R.id.exoPlayerView);
        // The view's own controller is turned on, shown automatically and hidden on touch,
        // alongside the custom controller that play() attaches.
        exoPlayerView.setUseController(true);
        exoPlayerView.setControllerHideOnTouch(true);
        exoPlayerView.setControllerAutoShow(true);
        exoPlayerView.setPlayer(exoPlayer);

        // Get data
        thread = new Video_Thread();
        // The task reads the extras in the background and then carries on to playback or the event
        // POST on the main thread.
        thread.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the activity; onStop then ends the viewing and releases the player.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the launch arguments off the main thread, then creates the controller and either plays
     * a trailer directly or asks the event server for permission first.
     */
    private class Video_Thread extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            setArguments();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onStop cancels this task, so a run that finishes after the activity has stopped
            // creates no controller and neither plays nor posts.
            if (!isCancelled()) {
                super.onPostExecute(aVoid);

                mController = new WelroTixVideoController(VideoActivity.this);

                // Trailers need no server grant; for other videos play() is called only from
                // Event_POST once it is granted.
                if (is_trailer) {
                    play();
                } else {
                    new Event_POST().execute();
                }
            }
        }

        public void Video_Thread() {
        }
    }

    /**
     * Asks the event server to open a viewing for this user, order and device; playback and
     * heartbeats start only if it allows it.
     */
    private class Event_POST extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonResponse = postData();
            try {
                // A grant needs a non-null response whose "allow" is true; a missing "allow" or
                // "id" key throws and counts as refusal. For example {"allow":true,"id":42} sets
                // EID to 42 and returns true, while {"allow":false} returns false and leaves EID
                // as it was.
                if (jsonResponse != null && jsonResponse.getBoolean("allow")) {
                    EID = jsonResponse.getInt("id");
                    return jsonResponse.getBoolean("allow");
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog has no buttons; since it is cancelable, back or a tap outside cancels it
            // and that closes the activity.
            if (!result) {
                buffer_spinner.setVisibility(View.GONE);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setMessage(getString(R.string.video_player_too_many_viewers_msg));
                alert.setCancelable(true);

                alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        VideoActivity.this.finish();
                    }
                });

                alert.create().show();
            } else {
                // The heartbeat is scheduled before playback starts; its first PUT goes out one
                // HEARTBEAT_PERIOD later.
                startTimer();
                play();
            }
        }

        private JSONObject postData() {
            // Body fields for the event: the ids and SKU from setArguments, the fixed app id and
            // the device id from onCreate.
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("uid", UID);
                jsonItem.put("tid", TID);
                jsonItem.put("sku", SKU);
                jsonItem.put("app_id", APP_ID);
                jsonItem.put("device_id", DEVICE_ID);
                jsonItem.put("order_id", ORDER_ID);
            } catch (JSONException e) {

            }

            try {
                // Any exception while building or sending the request is logged and gives null,
                // which doInBackground treats as a refusal.
                JsonNetworkRequest jsonNetworkRequest = new JsonNetworkRequest(EVENT_SERVER_PROD, jsonItem);
                jsonNetworkRequest.addHeader("Authorization", "Basic " + ENCODED_AUTH);
                return jsonNetworkRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sends the same request as Event_POST when playback is resumed; on a grant it only restarts
     * the heartbeat, since start() has already resumed the player.
     */
    private class Event_RESTART extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonResponse = postData();
            try {
                if (jsonResponse != null && jsonResponse.getBoolean("allow")) {
                    EID = jsonResponse.getInt("id");
                    return jsonResponse.getBoolean("allow");
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A refusal shows the same dialog as Event_POST, but the player has already been
            // resumed by start() and is not paused here.
            if (!result) {
                buffer_spinner.setVisibility(View.GONE);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setMessage(getString(R.string.video_player_too_many_viewers_msg));
                alert.setCancelable(true);

                alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        VideoActivity.this.finish();
                    }
                });

                alert.create().show();
            } else {
                // Schedules on the timer that pause() replaced, so the new heartbeat does not hit
                // a cancelled Timer.
                startTimer();
            }
        }

        private JSONObject postData() {
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("uid", UID);
                jsonItem.put("tid", TID);
                jsonItem.put("sku", SKU);
                jsonItem.put("app_id", APP_ID);
                jsonItem.put("device_id", DEVICE_ID);
                jsonItem.put("order_id", ORDER_ID);
            } catch (JSONException e) {

            }

            try {
                JsonNetworkRequest jsonNetworkRequest = new JsonNetworkRequest(EVENT_SERVER_PROD,jsonItem);
                jsonNetworkRequest.addHeader("Authorization", "Basic " + ENCODED_AUTH);
                return jsonNetworkRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Updates the state of event EID on the server, with "play" for each heartbeat and "pause"
     * when paused.
     */
    private class Event_PUT extends AsyncTask<Void, Void, Boolean>{
        private String state;

        public Event_PUT(String state){
            this.state = state;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonResponse = putData();
            try {
                //there was an issue, do not allow
                if (jsonResponse == null) {
                    return false;
                }

                //jsonResponse should be non null and it should be an integer and if it's not 0 return true
                if (jsonResponse.getInt("id") != 0) {
                    EID = jsonResponse.getInt("id");
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                // pause() also sends a "pause" update and replaces the timer, which ends the
                // heartbeats before the dialog is shown.
                if (isPlaying())
                    pause();

                buffer_spinner.setVisibility(View.GONE);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setMessage(getString(R.string.video_player_too_many_viewers_msg));
                alert.setCancelable(true);

                alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        VideoActivity.this.finish();
                    }
                });

                alert.create().show();
            }
        }

        private JSONObject putData() {
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // With EID 42 the request goes to the base URL followed by "/42" with method PUT
                // and the state in the body.
                JsonNetworkRequest jsonNetworkRequest = new JsonNetworkRequest(EVENT_SERVER_PROD + "/" + EID,jsonItem);
                jsonNetworkRequest.addHeader("Authorization", "Basic " + ENCODED_AUTH);
                jsonNetworkRequest.setMethod("PUT");
                return jsonNetworkRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Ends event EID on the server with the given state; the result is not read and there is no
     * follow-up on the main thread.
     */
    private class Event_DELETE extends AsyncTask<Void, Void, Void>{
        private String state;

        public Event_DELETE(String state){
            this.state = state;
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteData();
            return null;
        }

        private JSONObject deleteData() {
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JsonNetworkRequest jsonNetworkRequest = new JsonNetworkRequest(EVENT_SERVER_PROD + "/" + EID,jsonItem);
                jsonNetworkRequest.addHeader("Authorization", "Basic " + ENCODED_AUTH);
                jsonNetworkRequest.setMethod("DELETE");
                return jsonNetworkRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private class Token_POST extends AsyncTask<Void, Void, JSONObject> {
        WebService m_webService;
        @Override
        protected JSONObject doInBackground(Void... params) {
            // The account model is attached to the web service before init runs, and only then is
            // the STS token requested; the token object is the task's result.
            m_webService = new WebService(VideoActivity.this);
            AccountModel am = new AccountModel(getApplicationContext(), m_webService);
            m_webService.setAccount(am);
            am.init();

            return m_webService.getSTSToken();
        }
    }

    /**
     * Runs on Video_Thread's background thread and fills the fields that play() and the event
     * requests read.
     */
    private void setArguments() {
        STREAM_URL = intent.getStringExtra("stream_url");

        //if is_trailer is false that means all of the arguments are present
        // if the stream is a trailer or mp4 then the arguments will literally fail
        if (!is_trailer) {
            try {
                // A malformed "args" value or a missing key stops the parsing, leaving SKU and
                // ORDER_ID at whatever they held before (null and 0 on the first run).
                JSONObject args = new JSONObject(intent.getStringExtra("args"));
                SKU = args.getString("sku");
                ORDER_ID = args.getInt("order_id");
            } catch (JSONException e) {
            }

            // UID defaults to 0 when the extra is absent.
            UID = intent.getIntExtra("UID", 0);
            TID = 0;
        }
    }

    private void play() {
        // The activity itself is the MediaPlayerControl, so controller buttons call start, pause
        // and seekTo here, which also send the event updates.
        mController.setMediaPlayer(this);
        mController.setAnchorView(exoPlayerView.getVideoSurfaceView());

        // Showing and styling the controller is deferred to a later main-thread message instead of
        // running inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mController.setEnabled(true);
                mController.show();
                mController.styleMediaController();
            }
        });

        try {
            DataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSource.Factory();
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(STREAM_URL));

            // Matches ".mp4" anywhere in the URL: ".../movie.mp4" plays as a progressive file,
            // while ".../manifest.mpd" is loaded as DASH.
            boolean isNotStream = STREAM_URL.contains(".mp4");

            // if it's a trailer or it's a video file
            if(is_trailer || isNotStream){
                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            } else {
                mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            }

            // Setting play-when-ready before prepare makes playback begin as soon as enough media
            // is buffered.
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();

            exoPlayer.addListener(new Player.Listener() {
                // if media playback has ended then stop this activity
                     @Override
                     public void onPlaybackStateChanged(int state) {
                         if (state == Player.STATE_ENDED) {
                             // When the media ends, stop() closes the activity; onStop then
                             // cancels the heartbeat and sends the DELETE.
                             stop();
                         }
                     }

                @Override
                public void onPositionDiscontinuity(int discontinuity) {
                    Log.d("FF/EXO", "There is a position discontinuity. " + discontinuity);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.d("FF/EXO", "Playback parameters just got changed!");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }


                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Only true playback hides the spinner; buffering after prepare keeps it
                    // visible.
                    if (isPlaying) {
                        buffer_spinner.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error)
                {
                    error.printStackTrace();
                    buffer_spinner.setVisibility(View.GONE);
                    AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                    alert.setTitle(getString(R.string.video_player_playback_error_title));
                    // The message uses the cause's text when there is one, otherwise the playback
                    // exception's own message.
                    Throwable cause = error.getCause() != null ? error.getCause() : error;
                    alert.setMessage(getString(R.string.video_player_playback_error_prefix) + cause.getLocalizedMessage());
                    alert.setCancelable(true);

                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VideoActivity.this.finish();
                        }
                    });

                    alert.create().show();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * onStop ended the viewing and released the player, so a return builds a new player, takes a
     * fresh timer and loads and registers the stream again, as onCreate does.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        stopTimerAndInitializeNewTimer();
        exoPlayer = new ExoPlayer.Builder(getApplicationContext()).build();
        exoPlayerView.setPlayer(exoPlayer);
        thread = new Video_Thread();
        thread.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.video, menu);
        return true;
    }

    @Override
    protected void onStop() {
        // Ends everything that onCreate or onRestart began, so a return to the activity needs the
        // full rebuild in onRestart.
        super.onStop();
        if (thread != null) {
            // Cancelling makes a late Video_Thread.onPostExecute do nothing, so it cannot play or
            // post after the activity has stopped.
            thread.cancel(true);

            if (!is_trailer) {
                stopTimer();
                // A DELETE is sent only for a granted event; with EID still 0 there is nothing on
                // the server to end.
                if (EID != 0) {
                    new Event_DELETE("stop").execute();
                }
            }

            if (exoPlayer != null) {
                exoPlayer.stop();
                // A released player cannot be prepared again, which is why onRestart constructs a
                // new ExoPlayer.
                exoPlayer.release();
            }
        }
    }

    /**
     * Sends the "play" heartbeat for the granted event every HEARTBEAT_PERIOD ms. The tasks are
     * posted to the main thread, where Event_PUT handles a refusal.
     */
    private void startTimer() {
        try {
            // AsyncTask.execute must be called from the main thread, and TimerTask.run runs on the
            // Timer's own thread, hence the handler post.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new Event_PUT("play").execute();
                        }
                    });
                }
            }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
        } catch (IllegalStateException e) {
            // onStop has cancelled the timer: the viewing has ended, so there is nothing to send.
        }
    }

    private void stopTimerAndInitializeNewTimer(){
        // Cancelling drops any scheduled heartbeats, and the fresh Timer lets a later startTimer
        // schedule without an IllegalStateException.
        myTimer.cancel();
        myTimer = null;
        myTimer = new Timer();
    }

    private void stopTimer(){
        // Only cancels, so any later startTimer on this timer is refused; onRestart replaces it
        // before new heartbeats are scheduled.
        myTimer.cancel();
    }

    @Override
    public void start() {
        // Playback resumes at once; for non-trailers Event_RESTART then asks the server again and
        // restarts the heartbeat only if allowed.
        exoPlayer.setPlayWhenReady(true);
        if (!is_trailer) {
            new Event_RESTART().execute();
        }
    }

    @Override
    public void pause() {
        // For non-trailers the server is told about the pause, and replacing the timer stops the
        // heartbeats until start() gets a new grant.
        exoPlayer.setPlayWhenReady(false);
        if (!is_trailer){
            new Event_PUT("pause").execute();
            stopTimerAndInitializeNewTimer();
        }
    }

    public void stop() {
        // Stops the player before finish(); the release and the event DELETE happen later in
        // onStop.
        exoPlayer.stop();
        finish();
    }

    @Override
    public int getDuration() {
        // The long is cast to int, so durations above Integer.MAX_VALUE ms (about 24.8 days) would
        // wrap.
        return (int)exoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int)exoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        try {
            // Seeks to i milliseconds; any exception from the seek is ignored.
            exoPlayer.seekTo(i);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isPlaying() {
        // ExoPlayer reports playing only when it is ready and actually playing, so during
        // buffering this is false and playPause calls start().
        return exoPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffer percentage is tracked, so the controller always gets 0.
        return 0;
    }

    public void playPause(){
        // Toggles through pause() and start(), so each press also sends the matching event-server
        // update for non-trailers.
        if (this.isPlaying()){
            this.pause();
        } else {
            this.start();
        }
    }

    public void skipBackward(){
        // Clamped to the range 0 to duration, when it is known. At 3,000 ms, a 5-second back skip
        // lands at 0.
        long time = Math.min(Math.max(0, exoPlayer.getCurrentPosition() - 5000), exoPlayer.getDuration() == C.TIME_UNSET ? Long.MAX_VALUE : getDuration());
        exoPlayer.seekTo(time);
    }

    public void skipForward(){
        // Clamped to the duration, when it is known. At 2,000 ms before the end, a 5-second
        // forward skip lands exactly at the end.
        long time = Math.min(Math.max(0, exoPlayer.getCurrentPosition() + 5000), exoPlayer.getDuration() == C.TIME_UNSET ? Long.MAX_VALUE : getDuration());
        exoPlayer.seekTo(time);
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking both ways are reported as always allowed, for streams as well as
        // files.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // No audio session id is exposed; 0 is returned.
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
    /**
     * Handles remote and gamepad keys. While the controller is hidden, the navigation keys only
     * reveal it and the key is consumed. Once it is shown, they pass through to the views. Media
     * play and pause act on key-down only, and the key-up goes to the default dispatch. Back or B
     * hides a visible controller; otherwise normal back handling applies. Until the stream has
     * loaded there is no controller, and these keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handledKey = true;
        // Media keys act only on key-down, so the matching key-up falls to the default dispatch
        // and does not trigger the action twice.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                // The first navigation press on a hidden controller only reveals it; with no
                // controller yet, the key is passed on instead.
                if (mController != null && !mController.isShown())
                {
                    mController.show();
                }
                else
                {
                    handledKey = false;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (down)
                    this.start();
                else
                    handledKey = false;

                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (down)
                    this.pause();
                else
                    handledKey = false;

                break;
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (down)
                {
                    this.playPause();
                }
                else
                {
                    handledKey = false;
                }

                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                if (mController != null && mController.isShown())
                    mController.hide();
                else
                    handledKey = false;

                break;
            default:
                handledKey = false;
                break;
        }

        if (!handledKey)
        {
            // Every key this method does not consume is logged by its code before default
            // dispatch.
            Log.d("FF/KeyEvent", "Key: " + Integer.toString(keyCode));
            return super.dispatchKeyEvent(event);
        }
        else
        {
            // Reached only when handledKey is true, so a consumed key returns true.
            return handledKey;
        }
    }
}
