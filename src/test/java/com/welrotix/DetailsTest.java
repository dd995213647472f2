/*
 * Robolectric tests of the movie details screen and the screens it opens: reviews and rating. They
 * cover opening details from a cover or a banner link, and how the action buttons depend on the
 * user's purchases, subscriptions and the device manufacturer. They also cover failed or empty
 * responses, and requests still held in a paused executor while the user goes back or the activity
 * stops and restarts. The server handle from setUp is read at the end to confirm a submitted
 * rating.
 */
package com.welrotix;

import static com.welrotix.TestSupport.actions;
import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.openDetails;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welrotix.adapters.SlideAdapter;
import com.welrotix.fragments.MovieDetails;
import com.welrotix.fragments.ReviewFragment;
import com.welrotix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Read by signedInRatingIsSentForTheMovieShown to check what rating the server stored.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    private static String text(MovieDetails details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void coverOpensDetailsWithTheMovieAndItsActions() throws Exception {
        final Home home = TestSupport.launch().get();
        LinearLayout rows = waitFor(() -> (LinearLayout) home.findViewById(R.id.movies_container));
        // This is child 1 (the Action row), then its strip, then the first cell, then that cell's
        // cover image, which is The Long Night.
        View cover = ((ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(0);

        // A long press only toasts the title and opens no screen.
        cover.performLongClick();
        assertEquals("The Long Night", ShadowToast.getTextOfLatestToast());

        cover.performClick();
        final MovieDetails details = waitFor(() -> fragment(home, "DETAILS"));
        waitFor(() -> details.getView().findViewById(R.id.details_box).getVisibility() == View.VISIBLE);
        assertEquals("The Long Night", text(details, R.id.title));
        assertEquals("The Long Night: a story told in 3 acts.", text(details, R.id.description));
        assertEquals("2005", text(details, R.id.release_year));
        assertEquals("85min", text(details, R.id.runtime));
        assertEquals("PG-13", text(details, R.id.mppa_rating));
        // Director and cast each end every name with a newline, so one director gives "Director
        // A\n".
        assertEquals("Director A\n", text(details, R.id.director));
        assertEquals("Actor A One\nActor A Two\n", text(details, R.id.cast));
        // Signed out, a movie the user lacks offers Buy and Rent along with its trailer. The
        // progress bar is hidden once the details show.
        assertEquals(Arrays.asList("Buy", "Rent", "Play Trailer"), actions(details));
        assertEquals(View.GONE, details.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void bannerOpensTheMovieOfItsLink() throws Exception {
        final Home home = TestSupport.launch().get();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 1 without animation, the pager's last child is taken as the shown
        // banner.
        ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
        page.findViewById(R.id.image_display).performClick();
        final MovieDetails details = waitFor(() -> fragment(home, "DETAILS"));
        waitFor(() -> details.getView().findViewById(R.id.details_box).getVisibility() == View.VISIBLE);
        assertEquals("Quiet Rivers", text(details, R.id.title));

        // an id that is not five digits long
        ArrayList<String[]> links = new ArrayList<String[]>();
        // A banner link built by hand: its first field is empty and its URL ends in 123.
        links.add(new String[]{"", "http://streaming.example/movies/123"});
        ((View) new SlideAdapter(home, links).instantiateItem(new FrameLayout(home), 0)).findViewById(R.id.image_display).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The DETAILS fragment gets nid 123, the number at the end of the link.
        assertEquals(123, ((Fragment) fragment(home, "DETAILS")).getArguments().getInt("nid"));
    }

    @Test
    public void actionsFollowWhatTheUserHas() throws Exception {
        Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        // bought, then in a subscribed channel, then a free rental not yet taken
        assertEquals(Arrays.asList("Play Movie", "Play Trailer"), actions(openDetails(home, 10001)));
        assertEquals(Arrays.asList("Play Movie", "Play Trailer"), actions(openDetails(home, 10009)));
        assertEquals(Arrays.asList("Buy", "Rent", "Play Trailer"), actions(openDetails(home, 10003)));
        // no trailer
        assertEquals(Arrays.asList("Buy", "Rent"), actions(openDetails(home, 10006)));
    }

    @Test
    public void fireDeviceHidesBuyPlaysFreeRentalsAndExplainsTheRest() throws Exception {
        // The manufacturer is changed before launch, so everything Home creates sees it.
        ShadowBuild.setManufacturer("Amazon");
        Home home = TestSupport.launch().get();
        // On this device, a free rental shows Play instead of Buy and Rent.
        assertEquals(Arrays.asList("Play", "Play Trailer"), actions(openDetails(home, 10003)));

        MovieDetails details = openDetails(home, 10004);
        assertEquals(Arrays.asList("Play Trailer", "How to Watch"), actions(details));
        LinearLayout row = (LinearLayout) details.getView().findViewById(R.id.movie_actions);
        // Child 1 of the actions is How to Watch, and clicking it shows the dialog with the
        // how_to_watch_text string.
        row.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.how_to_watch_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void failedDetailsRequestShowsTheNoneMessage() throws Exception {
        Home home = TestSupport.launch().get();
        // No movie has nid 99999, so the details request fails: the none message shows and the
        // details box stays hidden.
        MovieDetails details = openDetails(home, 99999);
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.none_msg).getVisibility());
        assertEquals(View.GONE, details.getView().findViewById(R.id.details_box).getVisibility());
    }

    @Test
    public void reviewsListTheMoviesReviews() throws Exception {
        final Home home = TestSupport.launch().get();
        MovieDetails details = openDetails(home, 10001);
        details.getView().findViewById(R.id.reviews).performClick();
        final ReviewFragment reviews = waitFor(() -> fragment(home, "REVIEWS"));
        final ListView list = (ListView) reviews.getView().findViewById(R.id.reviews_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Sam", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals("Gripping from start to end.", ((TextView) first.findViewById(R.id.comment)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // The second review's author is shown as "annonymous".
        assertEquals("annonymous", ((TextView) second.findViewById(R.id.author)).getText().toString());

        // left before the reviews arrive
        PausedExecutorService background = TestSupport.holdBackground();
        details.getView().findViewById(R.id.reviews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is pressed while the reviews request is held. Releasing the request afterwards must
        // leave the same details fragment under the DETAILS tag.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details, fragment(home, "DETAILS"));
    }

    @Test
    public void noReviewsSaysSoAndTheScreenGoes() throws Exception {
        ActivityController<Home> controller = TestSupport.launch();
        final Home home = controller.get();
        MovieDetails details = openDetails(home, 10003);
        details.getView().findViewById(R.id.reviews).performClick();
        waitFor(() -> "This movie doesn't have any reviews.".equals(ShadowToast.getTextOfLatestToast()));
        // With no reviews, a toast says so and the reviews fragment is removed again.
        waitFor(() -> !((ReviewFragment) fragment(home, "REVIEWS")).isAdded());

        // again, with the app sent to the background while the reviews load
        PausedExecutorService background = TestSupport.holdBackground();
        details.getView().findViewById(R.id.reviews).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is paused and stopped while the empty answer is held. The answer is
        // released while stopped, and the fragment must still end up removed after restart and
        // resume.
        controller.pause().stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
        waitFor(() -> !((ReviewFragment) fragment(home, "REVIEWS")).isAdded());
    }

    @Test
    public void detailsStillLoadingWhenTheAppIsLeftShowOnReturn() throws Exception {
        ActivityController<Home> controller = TestSupport.launch();
        final Home home = TestSupport.loaded(controller.get());
        PausedExecutorService background = TestSupport.holdBackground();
        Bundle bundle = new Bundle();
        bundle.putInt("nid", 10005);
        final MovieDetails details = MovieDetails.newInstance(bundle);
        // The fragment is added directly with nid 10005 while its request is held, and commitNow
        // puts its view in place at once.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, details, "DETAILS").commitNow();
        // The whole pause, stop, restart and resume cycle runs before the data arrives. After
        // runAll, the details still have to show.
        controller.pause().stop().restart().resume();
        background.runAll();
        waitFor(() -> details.getView().findViewById(R.id.details_box).getVisibility() == View.VISIBLE);
        assertEquals("Quiet Rivers", text(details, R.id.title));
    }

    @Test
    public void signedOutRateAsksToSignIn() throws Exception {
        Home home = TestSupport.launch().get();
        openDetails(home, 10001).getView().findViewById(R.id.rate).performClick();
        // The toast is raised during the click itself, before any idle.
        assertEquals("Please sign in to rate.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets any pending transaction run, and no RATING fragment appears.
        assertNull(fragment(home, "RATING"));
    }

    @Test
    public void signedInRatingIsSentForTheMovieShown() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        openDetails(home, 10005).getView().findViewById(R.id.rate).performClick();
        final View rating = waitFor(() -> fragment(home, "RATING") == null ? null : ((Fragment) fragment(home, "RATING")).getView());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        ((Button) rating.findViewById(R.id.rating_submit)).performClick();
        waitFor(() -> "Your rating was saved.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> fragment(home, "RATING") == null);
        // Four stars submitted for 10005 are stored by the server under the arguments 7 and 10005,
        // and the rating screen closes after its toast.
        assertEquals(4, server.rating(7, 10005));
    }
}
