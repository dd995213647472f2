/*
 * Tests search and the open-movie intent on Home against the local server. One test finds the
 * SearchView by walking the window's views, types a partial query to check suggestions, submits a
 * query and then clicks a cover in the SEARCH fragment's grid. That click starts an
 * ACTION_OPEN_MOVIE intent, which the test passes back to the controller. The other two tests
 * deliver the same intent at launch and to a running Home, and waitForDetails confirms the DETAILS
 * fragment shows the expected title.
 */
package com.welrotix;

import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.welrotix.fragments.MovieDetails;
import com.welrotix.fragments.SearchResults;
import com.welrotix.service.Movie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept because these tests do not change its answers.
        TestSupport.startServer();
    }

    /**
     * A depth-first search that returns the first SearchView in child order, or null so that
     * waitFor keeps polling.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent openMovie(int nid) {
        // The nid goes in the "movie_nid" extra of an intent addressed to Home.
        return new Intent(RuntimeEnvironment.getApplication(), Home.class)
                .setAction(Home.ACTION_OPEN_MOVIE).putExtra("movie_nid", nid);
    }

    private static void waitForDetails(final Home home, String title) throws Exception {
        final MovieDetails details = waitFor(() -> fragment(home, "DETAILS"));
        // The details_box becoming VISIBLE marks the details as loaded, and only then is the title
        // read.
        waitFor(() -> details.getView() != null && details.getView().findViewById(R.id.details_box).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) details.getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void typeSuggestSubmitAndPickAResult() throws Exception {
        ActivityController<Home> controller = TestSupport.launch();
        final Home home = TestSupport.loaded(controller.get());
        final SearchView search = waitFor(() -> searchView(home.getWindow().getDecorView()));

        // Passing false only changes the query, so suggestions load without a submit. "ri" yields
        // two suggestions, the first titled "Free Ride".
        search.setQuery("ri", false);
        waitFor(() -> search.getSuggestionsAdapter().getCount() == 2);
        // A null convertView makes the adapter build a new row to read the title from.
        View row = search.getSuggestionsAdapter().getView(0, null, search);
        assertEquals("Free Ride", ((TextView) row.findViewById(R.id.suggestion_title)).getText().toString());

        // Passing true submits the query, which opens the fragment tagged SEARCH.
        search.setQuery("night", true);
        final SearchResults results = waitFor(() -> fragment(home, "SEARCH"));
        final GridView grid = waitFor(() -> (GridView) results.getView().findViewById(R.id.search_results));
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        // The only result for "night" is nid 10001, whose cover carries the premium badge.
        assertEquals(10001, ((Movie) grid.getAdapter().getItem(0)).nid);

        View cover = grid.getAdapter().getView(0, null, grid);
        assertTrue(TestSupport.badgeShows((ImageView) cover.findViewById(R.id.label), R.drawable.movie_premium));
        cover.findViewById(R.id.cover).performClick();
        // Robolectric records the started activity instead of delivering it, so newIntent below
        // hands it to the running Home.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.ACTION_OPEN_MOVIE, intent.getAction());
        controller.newIntent(intent);
        waitForDetails(home, "The Long Night");
    }

    @Test
    public void openMovieIntentStartsHomeOnTheMovie() throws Exception {
        // Building Home with the intent covers the case where the movie link starts the app.
        Home home = Robolectric.buildActivity(Home.class, openMovie(10005)).setup().get();
        waitForDetails(home, "Quiet Rivers");
    }

    @Test
    public void openMovieIntentReachesTheRunningHome() throws Exception {
        ActivityController<Home> controller = TestSupport.launch();
        TestSupport.loaded(controller.get());
        // newIntent on the live controller covers an already running Home receiving the link.
        controller.newIntent(openMovie(10002));
        waitForDetails(controller.get(), "Harbor Lights");
    }
}
