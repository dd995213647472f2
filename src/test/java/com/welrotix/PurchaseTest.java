/*
 * Tests renting and buying from a movie's details screen against the local server started before
 * each test. Each test signs in (or stays signed out) through TestSupport, opens a movie's details
 * by nid and taps an action button by its label, which opens the Purchase screen. It then clicks
 * one of that screen's offer buttons and waits for a toast, for the Purchase fragment to be
 * removed and for the details actions to be rebuilt. The kept server object lets a test turn on
 * payment acceptance, and the first shelf of the signed-in library shows what was granted.
 */
package com.welrotix;

import static com.welrotix.TestSupport.actions;
import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.openDetails;
import static com.welrotix.TestSupport.texts;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welrotix.fragments.Auth;
import com.welrotix.fragments.MovieDetails;
import com.welrotix.fragments.Purchase;
import com.welrotix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Kept so a test can change how the server answers, as setPaymentsAccepted(true) does below.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before the activity launches, on the port taken from the web_service_url string.
        server = TestSupport.startServer();
    }

    /** Taps the action button with the label and returns the Purchase screen it opens. */
    private static Purchase tap(final Home home, MovieDetails details, String label) throws Exception {
        // texts returns whole strings, so contains needs one text to equal the label exactly:
        // "Play" matches a button reading "Play", not "Play Movie". Every matching button is
        // clicked, and if none matches, waitFor below fails after twenty seconds.
        ViewGroup row = (ViewGroup) details.getView().findViewById(R.id.movie_actions);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (texts(row.getChildAt(i)).contains(label)) {
                row.getChildAt(i).performClick();
            }
        }
        // Scans every fragment rather than looking one up by tag and returns the first Purchase
        // whose view exists; null keeps waitFor polling.
        return waitFor(() -> {
            for (Fragment shown : home.getSupportFragmentManager().getFragments()) {
                if (shown instanceof Purchase && shown.getView() != null) {
                    return (Purchase) shown;
                }
            }
            return null;
        });
    }

    private static ViewGroup offers(Purchase purchase) {
        // The offers in on-screen order, so child 0 is HD and child 1 is SD, as the asserted texts
        // show.
        return (ViewGroup) purchase.getView().findViewById(R.id.Purchase_Button_Container);
    }

    private static String message(Purchase purchase) {
        // The first visible text under purchase_text, which the tests compare with the rent or buy
        // message.
        return texts(purchase.getView().findViewById(R.id.purchase_text)).get(0);
    }

    /** Waits for the DETAILS screen to be rebuilt with the given actions. */
    private static void waitForActions(final Home home, final String... expected) throws Exception {
        // Looks the DETAILS fragment up by tag on each poll and passes only when loading has
        // finished and the actions match the expected list exactly, in order.
        waitFor(() -> {
            MovieDetails details = fragment(home, "DETAILS");
            return details.getView() != null && details.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && actions(details).equals(Arrays.asList(expected));
        });
    }

    @Test
    public void freeRentalIsGrantedAndPlayMovieAppears() throws Exception {
        // The saved credentials make the app sign in at start, and the helper returns once Browse
        // has loaded.
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        final Purchase purchase = tap(home, openDetails(home, 10003), "Rent");
        assertEquals(home.getString(R.string.rent_message), message(purchase));
        // Each offer shows its quality and price on two lines.
        assertEquals(Arrays.asList("HD\n$0.00", "SD\n$0.00"), texts(offers(purchase)));

        // Child 0 is the free HD offer.
        offers(purchase).getChildAt(0).performClick();
        waitFor(() -> "Purchase Successful".equals(ShadowToast.getTextOfLatestToast()));
        // The Purchase screen removes itself after a successful purchase.
        waitFor(() -> !purchase.isAdded());
        waitForActions(home, "Play Movie", "Play Trailer");
        // The granted movie becomes the first entry of the library's first shelf.
        assertEquals("Free Ride", home.getService().getMyflix().get(0).getMovie(0).getTitle());
    }

    @Test
    public void paidOfferIsRefusedUnpaid() throws Exception {
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        Purchase purchase = tap(home, openDetails(home, 10004), "Buy");
        assertEquals(home.getString(R.string.buy_message), message(purchase));
        assertEquals(Arrays.asList("HD\n$9.99", "SD\n$7.99"), texts(offers(purchase)));
        // Child 1 is the SD offer at $7.99. This test leaves payments unaccepted, so the server
        // refuses the charge.
        offers(purchase).getChildAt(1).performClick();
        waitFor(() -> ShadowToast.showedToast("We were unable to process your credit card payment. Please update your credit card info on the site."));
        // After a refusal the Purchase screen stays open and the library's first shelf stays
        // empty.
        assertTrue(purchase.isAdded());
        assertEquals(0, home.getService().getMyflix().get(0).length());
    }

    @Test
    public void paidOfferIsGrantedWhenTheTestAcceptsPayment() throws Exception {
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        server.setPaymentsAccepted(true);
        Purchase purchase = tap(home, openDetails(home, 10004), "Buy");
        offers(purchase).getChildAt(0).performClick();
        waitFor(() -> "Purchase Successful".equals(ShadowToast.getTextOfLatestToast()));
        waitForActions(home, "Play Movie", "Play Trailer");
        assertEquals("Iron Valley", home.getService().getMyflix().get(0).getMovie(0).getTitle());
    }

    @Test
    public void signedOutBuyOpensSignIn() throws Exception {
        // Launched with no saved credentials; loaded waits only for Browse's rows and pager.
        final Home home = TestSupport.loaded(TestSupport.launch().get());
        ViewGroup row = (ViewGroup) openDetails(home, 10004).getView().findViewById(R.id.movie_actions);
        // The first action is clicked without matching a label, and a signed-out user is sent to
        // the screen tagged AUTH.
        row.getChildAt(0).performClick();
        waitFor(() -> fragment(home, "AUTH") instanceof Auth);
    }

    @Test
    public void fireDeviceRentsWithItsMessageAndStartsPlaying() throws Exception {
        // With the manufacturer set to Amazon, the details screen shows a "Play" button, the
        // Purchase screen shows rent_message_fire, and an offer starts playback instead of showing
        // a success toast.
        ShadowBuild.setManufacturer("Amazon");
        final Home home = TestSupport.launchSignedIn("newcomer@example.com", "welcome");
        Purchase purchase = tap(home, openDetails(home, 10003), "Play");
        assertEquals(home.getString(R.string.rent_message_fire), message(purchase));
        offers(purchase).getChildAt(1).performClick();
        waitFor(() -> "Preparing to play".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity gives null until an activity is started, so waitFor keeps
        // polling.
        Intent play = waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false, which
        // means the movie plays rather than the trailer.
        assertEquals(false, play.getBooleanExtra("TRAILER", true));
    }
}
