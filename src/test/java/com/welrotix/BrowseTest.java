/*
 * Robolectric tests of the Home activity's browse screen, run against the server that setUp
 * starts. They cover the genre rows with their covers and banners, loading more covers after a
 * scroll, the filter spinner, the genre page, menu moves between screens, and the cases with no
 * network or no server. The helpers rows, strip and cover walk one fixed view tree. The container
 * holds header texts at even indexes, each followed by its row. A row's first child is a strip of
 * cover cells, and each cell holds the tagged cover image and then a badge image. Two tests hold
 * background work in a PausedExecutorService to check screens that are left before their data
 * arrives.
 */
package com.welrotix;

import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrotix.fragments.Auth;
import com.welrotix.fragments.Channels;
import com.welrotix.fragments.MoviePage;
import com.welrotix.service.Movie;
import com.welrotix.service.MovieList;
import com.welrotix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins with the server started through TestSupport, so a test that stops it
        // is not relying on another test's state.
        TestSupport.startServer();
    }

    private static LinearLayout rows(final Home home) throws Exception {
        // movies_container is looked up inside the wait, because it appears only once the browse
        // content is built. With no connection it stays absent.
        return waitFor(() -> (LinearLayout) home.findViewById(R.id.movies_container));
    }

    /** The covers of the row under the header at index, each tagged with its Movie. */
    private static ViewGroup strip(LinearLayout rows, int header) {
        // Headers sit at even indexes and each row follows its header, so header 0 (Action) maps
        // to child 1 and header 2 (Drama) to child 3. The row's first child is the strip itself.
        return (ViewGroup) ((ViewGroup) rows.getChildAt(header + 1)).getChildAt(0);
    }

    private static Movie cover(ViewGroup strip, int i) {
        // A cover cell's first child is the image carrying the Movie as its tag, and its second
        // child is the badge image that badgeShows checks.
        return (Movie) ((ViewGroup) strip.getChildAt(i)).getChildAt(0).getTag();
    }

    @Test
    public void startShowsRowsBannersAndMoreCoversWhenAScrollStops() throws Exception {
        final Home home = TestSupport.launch().get();
        LinearLayout rows = rows(home);
        assertEquals("Action -  See All", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Drama -  See All", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("Comedy -  See All", ((TextView) rows.getChildAt(4)).getText().toString());
        // Three genres give six children: headers at 0, 2 and 4, each with its row after it.
        assertEquals(6, rows.getChildCount());
        ViewGroup action = strip(rows, 0);
        assertEquals(6, action.getChildCount());
        assertEquals("The Long Night", cover(action, 0).getTitle());
        assertTrue(TestSupport.badgeShows((ImageView) ((ViewGroup) action.getChildAt(0)).getChildAt(1), R.drawable.movie_premium));

        final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Both banners must be in the pager before the touch, so banner loading no longer
        // interleaves with the cover load checked below.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (0,0) is sent straight to the Action row. Idling the main looper for 150
        // ms then runs any work the row posted to run within that time, which grows the strip from
        // 6 to 8 covers.
        rows.getChildAt(1).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(8, action.getChildCount());
        assertEquals("Northern Line", cover(action, 7).getTitle());
    }

    @Test
    public void aListWithoutResultsIsEmptyAndEmptyTidsAreSkipped() throws Exception {
        // A JSON object with no results field gives a list of length 0.
        assertEquals(0, new MovieList(new JSONObject("{}")).length());
        Movie movie = new Movie(new JSONObject("{\"nid\":1,\"node_title\":\"A\",\"tids\":\"2,\"}"));
        // The tids string "2," splits into "2" and an empty piece, and only {2} comes back, so the
        // empty piece is skipped rather than parsed.
        assertArrayEquals(new int[]{2}, movie.getTids());
    }

    @Test
    public void screensLeftBeforeTheirDataArrivesLetTheNextOneShow() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        // From here on, background work queues in the paused executor and runs only at runAll, so
        // every screen below is left before its data arrives.
        PausedExecutorService background = TestSupport.holdBackground();
        rows(home).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Six menu moves, each followed by an idle so its fragment transaction is carried out, end
        // on Channels while all their requests are still held.
        for (int item : new int[]{R.id.channels, R.id.account, R.id.myflix, R.id.subscriptionflix, R.id.browse, R.id.channels}) {
            shadowOf(home).clickMenuItem(item);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Releasing every held request at once must still let the last screen, Channels, show its
        // scroll view.
        background.runAll();
        final Channels channels = fragment(home, "CHANNELS");
        waitFor(() -> channels.getView().findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noConnectionShowsTheDialogAndLoadsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before Home is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Home home = TestSupport.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please connect to the internet.", shadowOf(dialog).getMessage().toString());
        // The dialog can't be dismissed with back, and loading never starts: the progress bar is
        // hidden and no rows container is built.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        assertNull(home.findViewById(R.id.movies_container));
    }

    @Test
    public void serverDownGivesAnEmptyCatalogAndNoRows() throws Exception {
        // The server is stopped before launch. The browse container still becomes visible, but the
        // catalog is empty and no header or row is added.
        StandInServer.stop();
        final Home home = TestSupport.launch().get();
        waitFor(() -> home.findViewById(R.id.browse_container).getVisibility() == View.VISIBLE);
        assertEquals(0, home.getService().catalog.size());
        assertEquals(0, rows(home).getChildCount());
    }

    @Test
    public void spinnerFiltersRowsByPremiumAndSubscription() throws Exception {
        final Home home = TestSupport.launch().get();
        rows(home);
        Spinner spinner = (Spinner) home.findViewById(R.id.action_filter);

        // Position 1 keeps only premium titles, leaving 3 Action covers, and the six header and
        // row children stay in place.
        spinner.setSelection(1);
        waitFor(() -> strip(rows(home), 0).getChildCount() == 3);
        ViewGroup action = strip(rows(home), 0);
        for (int i = 0; i < action.getChildCount(); i++) {
            assertTrue(cover(action, i).isPremium);
        }
        assertEquals(6, rows(home).getChildCount());

        // Position 2 keeps only non-premium titles, giving 5 covers, and position 0 brings back
        // the unfiltered 6.
        spinner.setSelection(2);
        waitFor(() -> strip(rows(home), 0).getChildCount() == 5);
        action = strip(rows(home), 0);
        for (int i = 0; i < action.getChildCount(); i++) {
            assertFalse(cover(action, i).isPremium);
        }

        spinner.setSelection(0);
        waitFor(() -> strip(rows(home), 0).getChildCount() == 6);
        // The container's parent has one child after three filter changes, so each filter replaces
        // the rows rather than stacking new containers.
        assertEquals(1, ((ViewGroup) rows(home).getParent()).getChildCount());
    }

    @Test
    public void headerOpensTheGenrePageWhoseSpinnerFiltersAndBackCloses() throws Exception {
        final Home home = TestSupport.launch().get();
        // Child 2 is the Drama header. Clicking it opens the GENRE fragment, whose grid holds
        // Drama's 3 titles.
        rows(home).getChildAt(2).performClick();
        final MoviePage page = waitFor(() -> fragment(home, "GENRE"));
        final GridView grid = (GridView) page.getView().findViewById(R.id.movie_list_parent);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("Drama", ((TextView) page.getView().findViewById(R.id.genre_name)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertTrue(TestSupport.badgeShows((ImageView) first.findViewById(R.id.label), R.drawable.movie_subscribe));

        ((Spinner) page.getView().findViewById(R.id.action_filter_genre)).setSelection(2);
        // Spinner position 2 keeps the non-premium titles, 2 of them here, matching the filter on
        // the browse screen.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertFalse(((Movie) grid.getAdapter().getItem(i)).isPremium);
        }

        // Back removes the genre page.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> fragment(home, "GENRE") == null);
    }

    /** The slideshow timers' threads that are running. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts live timer
        // threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void menuMovesBetweenScreens() throws Exception {
        final Home home = TestSupport.loaded(TestSupport.launch().get());
        // The count is taken while Browse is loaded, so a drop after leaving it shows that its
        // slideshow timer ended.
        final long timers = timers();
        shadowOf(home).clickMenuItem(R.id.channels);
        waitFor(() -> fragment(home, "CHANNELS") instanceof Channels);
        // the slideshow stops with Browse
        waitFor(() -> timers() < timers);
        waitFor(() -> home.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        // Channels replaces Browse rather than being stacked over it.
        assertNull(fragment(home, "BROWSE"));

        shadowOf(home).clickMenuItem(R.id.account);
        // Signed out, the account item leads to AUTH, and no ACCOUNT fragment is added.
        waitFor(() -> fragment(home, "AUTH") instanceof Auth);
        assertNull(fragment(home, "ACCOUNT"));

        shadowOf(home).clickMenuItem(R.id.browse);
        TestSupport.loaded(home);
        assertNull(fragment(home, "AUTH"));

        shadowOf(home).clickMenuItem(R.id.signin);
        waitFor(() -> fragment(home, "AUTH") instanceof Auth);
        // Sign-in opened from Browse is removed by back, and Browse is still there underneath.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> fragment(home, "AUTH") == null);
        assertTrue(fragment(home, "BROWSE") != null);
    }
}
