package com.welrotix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrotix.fragments.MovieDetails;
import com.welrotix.models.AccountModel;
import com.welrotix.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server and the app as the launcher does, and waits for the work the app
 * runs on its own threads.
 */
public class TestSupport {

    public static StandInServer startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.web_service_url);
        return StandInServer.start(Uri.parse(url).getPort());
    }

    public static ActivityController<Home> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Home.class, intent).setup();
    }

    /**
     * Starts the app with saved credentials, which it signs in with at start.
     */
    public static Home launchSignedIn(String email, String pass) throws Exception {
        AccountModel.saveUserEmail(RuntimeEnvironment.getApplication(), email);
        AccountModel.saveUserPass(RuntimeEnvironment.getApplication(), pass);
        final Home home = launch().get();
        waitFor(() -> home.getService().getAccountModel().isAuthenticated());
        return loaded(home);
    }

    /**
     * Waits until Browse has drawn its rows and its banners, as a user does before moving on.
     */
    public static Home loaded(final Home home) throws Exception {
        waitFor(() -> home.findViewById(R.id.movies_container) != null
                && ((ViewPager) home.findViewById(R.id.pager)).getAdapter() != null);
        return home;
    }

    /**
     * Holds the app's background tasks until the test runs them, as a slow network does.
     */
    public static PausedExecutorService holdBackground() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /**
     * Waits for a cover's badge to load and tells whether it shows the drawable res.
     */
    public static boolean badgeShows(final ImageView badge, int res) throws Exception {
        waitFor(() -> badge.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) badge.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(badge.getResources(), res));
    }

    /**
     * Opens a movie's details the way a banner does.
     */
    public static MovieDetails openDetails(final Home home, int nid) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("nid", nid);
        home.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, MovieDetails.newInstance(bundle), "DETAILS")
                .addToBackStack("Browse Page")
                .commit();
        final MovieDetails details = waitFor(() -> fragment(home, "DETAILS"));
        waitFor(() -> details.getView() != null && details.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return details;
    }

    /**
     * The texts of the action buttons that the details screen shows.
     */
    public static List<String> actions(MovieDetails details) {
        return texts(details.getView().findViewById(R.id.movie_actions));
    }

    @SuppressWarnings("unchecked")
    public static <T> T fragment(Home home, String tag) {
        return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Runs the main looper until the condition gives a non-null, non-false value, for up to twenty
     * seconds of real time.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
        return null;
    }

    /**
     * The texts of the visible TextViews (buttons included) under root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
