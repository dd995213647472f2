package com.welrotix;

import static com.welrotix.TestSupport.fragment;
import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrotix.fragments.Account;
import com.welrotix.fragments.Auth;
import com.welrotix.models.AccountModel;
import com.welrotix.standin.StandInServer;
import com.welrotix.web.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static Auth openSignIn(final Home home) throws Exception {
        TestSupport.loaded(home);
        shadowOf(home).clickMenuItem(R.id.signin);
        return waitFor(() -> fragment(home, "AUTH"));
    }

    private static void submit(Auth auth, String email, String pass) {
        ((EditText) auth.getView().findViewById(R.id.login_email)).setText(email);
        ((EditText) auth.getView().findViewById(R.id.login_password)).setText(pass);
        auth.getView().findViewById(R.id.login_button).performClick();
    }

    /** Whether the action bar's menu shows the item, once Home has updated it. */
    private static boolean menuShows(Home home, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) home.findViewById(androidx.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id).isVisible();
    }

    @Test
    public void signInPopsAuthChangesTheMenuAndReloadsBrowse() throws Exception {
        final Home home = TestSupport.launch().get();
        final Object browse = waitFor(() -> fragment(home, "BROWSE"));
        assertTrue(menuShows(home, R.id.signin));
        submit(openSignIn(home), "viewer@example.com", "secret");
        waitFor(() -> "You've successfully signed in!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> fragment(home, "AUTH") == null);
        waitFor(() -> home.findViewById(R.id.movies_container));
        assertNotSame(browse, fragment(home, "BROWSE"));
        assertTrue(menuShows(home, R.id.signout));
        assertFalse(menuShows(home, R.id.signin));
        assertEquals("viewer@example.com", AccountModel.getUserEmail(home));
    }

    @Test
    public void authChecksEmailThenPasswordThenTheServersAnswer() throws Exception {
        final Home home = TestSupport.launch().get();
        Auth auth = openSignIn(home);
        submit(auth, "not-an-email", "secret");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        submit(auth, "viewer@example.com", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        submit(auth, "viewer@example.com", "wrong");
        waitFor(() -> "The email or password you entered is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(auth.getView().findViewById(R.id.login_button).isClickable());
        StandInServer.stop();
        submit(auth, "viewer@example.com", "secret");
        waitFor(() -> "Internet connectivity issues, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.getService().getAccountModel().isAuthenticated());
    }

    @Test
    public void forgotAndSignUpOpenTheBrowser() throws Exception {
        Home home = TestSupport.launch().get();
        Auth auth = openSignIn(home);
        auth.getView().findViewById(R.id.forgot).performClick();
        Intent forgot = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        assertEquals("http://streaming.example/forgot", forgot.getDataString());
        auth.getView().findViewById(R.id.signup_button).performClick();
        assertEquals("http://streaming.example/subscribe/trial7", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void signInReturnsOneZeroOrMinusOne() throws Exception {
        WebService service = new WebService(RuntimeEnvironment.getApplication());
        AccountModel model = new AccountModel(RuntimeEnvironment.getApplication(), service);
        service.setAccount(model);
        model.init();
        assertEquals(0, model.signIn("viewer@example.com", "wrong"));
        assertFalse(model.isAuthenticated());
        assertEquals(1, model.signIn("viewer@example.com", "secret"));
        assertEquals(7, model.getUser().getUid());
        StandInServer.stop();
        assertEquals(-1, model.signIn("viewer@example.com", "secret"));
    }

    @Test
    public void savedCredentialsSignInAtStartAndSignOutClearsThem() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        assertTrue(menuShows(home, R.id.signout));
        shadowOf(home).clickMenuItem(R.id.signout);
        assertFalse(home.getService().getAccountModel().isAuthenticated());
        assertNull(home.getService().getUser().getSessionID());
        assertEquals("", AccountModel.getUserEmail(home));
        assertEquals("", AccountModel.getUserPass(home));
        assertTrue(menuShows(home, R.id.signin));
    }

    /** Signs in as the viewer and opens Account once it lists the one subscription. */
    private static Account openAccount() throws Exception {
        final Home home = TestSupport.launchSignedIn("viewer@example.com", "secret");
        shadowOf(home).clickMenuItem(R.id.account);
        final Account account = waitFor(() -> fragment(home, "ACCOUNT"));
        waitFor(() -> ((LinearLayout) account.getView().findViewById(R.id.subscriptions)).getChildCount() == 1);
        return account;
    }

    @Test
    public void accountShowsTheUserAndUnsubscribes() throws Exception {
        final Account account = openAccount();
        final LinearLayout subscriptions = (LinearLayout) account.getView().findViewById(R.id.subscriptions);
        View view = account.getView();
        assertEquals("Ada Viewer", ((TextView) view.findViewById(R.id.account_fullname)).getText().toString());
        assertEquals("viewer@example.com", ((TextView) view.findViewById(R.id.account_email)).getText().toString());
        assertEquals("1 Main St Apt 2\nSpringfield CA, 90210", ((TextView) view.findViewById(R.id.address)).getText().toString());
        assertEquals("XXXX-XXXX-XXXX-4242", ((TextView) view.findViewById(R.id.credit_ending)).getText().toString());
        assertEquals("Expires 4/2029", ((TextView) view.findViewById(R.id.credit_exp)).getText().toString());
        assertEquals("Model: " + Build.MODEL, ((TextView) view.findViewById(R.id.model)).getText().toString());
        assertEquals("Version: 1.0", ((TextView) view.findViewById(R.id.version)).getText().toString());
        assertEquals(R.drawable.button_style_rating, shadowOf(((Button) view.findViewById(R.id.pc_pg)).getBackground()).getCreatedFromResId());

        subscriptions.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to unsubscribe from Classic Cinema?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> subscriptions.getChildCount() == 0);
        assertEquals("Unsubscribed from: Classic Cinema", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedUnsubscribeKeepsTheRow() throws Exception {
        final LinearLayout subscriptions = (LinearLayout) openAccount().getView().findViewById(R.id.subscriptions);
        StandInServer.stop();
        subscriptions.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Error: unable to unsubscribe from Classic Cinema".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, subscriptions.getChildCount());
    }
}
