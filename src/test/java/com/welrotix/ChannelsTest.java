/*
 * Robolectric tests of the Channels, My Movies and Subscription Movies screens of Home, as a
 * signed-in or signed-out user. The channels helper opens Channels from the menu and waits for its
 * list. Each channel row holds a cover and then a group of buttons, whose labels depend on the
 * user's subscriptions and are read back through texts. Grids are checked by reading Movie titles
 * from their adapters in order. The server handle kept from setUp lets a test switch payments on
 * midway.
 */
package com.welrotix;

import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.texts;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welrotix.fragments.Auth;
import com.welrotix.fragments.Channels;
import com.welrotix.fragments.Myflix;
import com.welrotix.fragments.SubscriptionFlix;
import com.welrotix.service.Movie;
import com.welrotix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Kept so that subscribeIsRefusedUnpaidAndConfirmedWhenPaid can make payments succeed after
     * the first refusal.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    private static LinearLayout channels(final Home home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.channels);
        final Channels channels = waitFor(() -> fragment(home, "CHANNELS"));
        // The ternary yields null until the fragment has a view and its scroll_view is visible,
        // and only then the channels_parent list.
        return waitFor(() -> channels.getView() != null
                && channels.getView().findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                ? (LinearLayout) channels.getView().findViewById(R.id.channels_parent) : null);
    }

    /** The buttons of the channel at index: its row holds the cover, then the buttons. */
    private static ViewGroup buttons(LinearLayout channels, int index) {
        // Child 0 of a channel row is its cover. Child 1 is the button group.
        return (ViewGroup) ((ViewGroup) channels.getChildAt(index)).getChildAt(1);
    }

    private static List<String> titles(GridView grid) {
        String[] titles = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each adapter item is cast to Movie, so the grid's adapter must hold Movie items.
            titles[i] = ((Movie) grid.getAdapter().getItem(i)).getTitle();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void channelsListWithTheirButtonsAndBrowseTitlesOpensTheGrid() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        LinearLayout channels = channels(home);
        // The signed-in user has a launchable first channel and a browsable second channel. The
        // third channel is not subscribed, so it offers Subscribe before Browse Titles.
        assertEquals(3, channels.getChildCount());
        assertEquals(Arrays.asList("Launch Channel"), texts(buttons(channels, 0)));
        assertEquals(Arrays.asList("Browse Titles"), texts(buttons(channels, 1)));
        assertEquals(Arrays.asList("Subscribe", "Browse Titles"), texts(buttons(channels, 2)));

        buttons(channels, 0).getChildAt(0).performClick();
        // The grid counts only once it is visible, because it may already be in the tree before
        // its data is shown.
        final GridView grid = waitFor(() -> {
            GridView view = (GridView) home.findViewById(R.id.channel_list_parent);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });
        assertEquals(Arrays.asList("Paper Moons", "Autumn Letters", "Lucky Break"), titles(grid));
    }

    @Test
    public void subscribeIsRefusedUnpaidAndConfirmedWhenPaid() throws Exception {
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        LinearLayout channels = channels(home);
        buttons(channels, 2).getChildAt(0).performClick();
        // The newcomer's first subscribe fails because the server is not yet accepting payments.
        waitFor(() -> "Error: unable to subscribe to channel.".equals(ShadowToast.getTextOfLatestToast()));

        server.setPaymentsAccepted(true);
        buttons(channels, 2).getChildAt(0).performClick();
        waitFor(() -> "Subscription confirmed.".equals(ShadowToast.getTextOfLatestToast()));
        // After the confirmation, Channels is reloaded in a new fragment, so the list is taken
        // from the last fragment in the manager rather than the earlier channels view.
        final LinearLayout reloaded = waitFor(() -> {
            List<androidx.fragment.app.Fragment> shown = home.getSupportFragmentManager().getFragments();
            View view = shown.get(shown.size() - 1).getView();
            return view != null && view.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                    ? (LinearLayout) view.findViewById(R.id.channels_parent) : null;
        });
        // The third channel now offers Launch Channel in place of Subscribe.
        assertEquals(Arrays.asList("Launch Channel"), texts(buttons(reloaded, 2)));
    }

    @Test
    public void signedOutSubscribeOpensSignIn() throws Exception {
        final Home home = TestSupport.loaded(TestSupport.launch().get());
        // Signed out, the first channel's first button leads to sign-in instead of acting on the
        // channel.
        buttons(channels(home), 0).getChildAt(0).performClick();
        waitFor(() -> fragment(home, "AUTH") instanceof Auth);
    }

    @Test
    public void myMoviesShowsTheUsersTitlesOrSaysThereAreNone() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        shadowOf(home).clickMenuItem(R.id.myflix);
        final Myflix myflix = waitFor(() -> fragment(home, "MYFLIX"));
        final GridView grid = waitFor(() -> (GridView) myflix.getView().findViewById(R.id.movies_grid));
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // The signed-in user's grid lists two owned titles, and the progress bar is hidden once
        // they show.
        assertEquals(Arrays.asList("The Long Night", "Harbor Lights"), titles(grid));
        assertEquals(View.GONE, myflix.getView().findViewById(R.id.progressBar).getVisibility());

        // After sign-out and a reload of Browse, My Movies sends the user to sign-in.
        shadowOf(home).clickMenuItem(R.id.signout);
        TestSupport.loaded(home);
        shadowOf(home).clickMenuItem(R.id.myflix);
        waitFor(() -> fragment(home, "AUTH") instanceof Auth);
    }

    @Test
    public void myMoviesOfANewUserSaysNone() throws Exception {
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        shadowOf(home).clickMenuItem(R.id.myflix);
        final Myflix myflix = waitFor(() -> fragment(home, "MYFLIX"));
        waitFor(() -> myflix.getView() != null && myflix.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // With no titles, the only text left in the screen is the empty message.
        assertEquals(Arrays.asList("You have no movies."), texts(myflix.getView()));
    }

    @Test
    public void subscriptionMoviesShowTheSubscribedChannelsTitles() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        shadowOf(home).clickMenuItem(R.id.subscriptionflix);
        final SubscriptionFlix flix = waitFor(() -> fragment(home, "SUBSCRIPTIONFLIX"));
        final GridView grid = waitFor(() -> (GridView) flix.getView().findViewById(R.id.movie_list_parent));
        waitFor(() -> grid.getAdapter() != null);
        // The subscription grid lists the same three titles as the launchable channel.
        assertEquals(Arrays.asList("Paper Moons", "Autumn Letters", "Lucky Break"), titles(grid));
    }
}
