/*
 * Drives LoginNewActivity through its sign-in, register, password-reset and SRZ buttons under
 * Robolectric, then checks three things: which screen each answer leads to, the snackbar text, and
 * the user row stored through MagazineDao. Each test starts from StartJobsTest.freshInstall, so no
 * user is stored and the first-run path applies, and then builds a new activity. Input goes in
 * through submit, which fills the two fields and taps the login button. Answers arrive
 * asynchronously, so results are read through TestBackend's waiting helpers or through message,
 * which polls until a snackbar shows and the progress wheel has stopped.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorex.biblimags.database.MagazineDao;
import com.evrorex.biblimags.loginnew.LoginNewActivity;
import com.evrorex.biblimags.srz.SRZLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5 sign in / register / forgot password on LoginNewActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The activity under test is rebuilt before every test, so register mode or a calling activity
     * set in one test never carries into another.
     */
    private LoginNewActivity login;

    @Before
    public void setUp() throws Exception {
        // freshInstall has to run before the activity is built, so the screen starts with no
        // stored user and takes the first-run path.
        StartJobsTest.freshInstall();
        login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
    }

    /** J5: the right password stores the user; on a first run onboarding comes next. */
    @Test
    public void signInStoresUserAndGoesOn() {
        submit("alice@example.com", "secret123");
        // The next screen is started only once the server's answer is handled, so this waits with
        // a 10000 limit instead of reading the shadow at once.
        Intent next = TestBackend.nextStarted(login, 10000);
        assertEquals(UserChoiceActivity.class.getName(), next.getComponent().getClassName());
        // The stored id must be the one the server returns for this account; a row left null or
        // empty would mean the sign-in saved nothing.
        assertEquals("1001", new MagazineDao(login).openWritableDatabase().getUserDetails().getUserID());
        assertTrue(login.isFinishing());
    }

    /** A wrong password shows the server's message and stores nobody. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        submit("alice@example.com", "wrong-one");
        assertEquals("The password you entered is incorrect", message());
        // Null means no activity was started; this is checked after message has returned, so the
        // answer has been handled by then.
        assertNull(shadowOf(login).getNextStartedActivity());
        String userId = new MagazineDao(login).openWritableDatabase().getUserDetails().getUserID();
        // Accepts either null or empty, so the check holds whichever value the unset row gives
        // back.
        assertTrue(userId == null || userId.isEmpty());
    }

    /** Started for a result (from Home, the reader...), a sign-in answers 111 instead of opening a screen. */
    @Test
    public void signInForACallerReturns111() {
        // Giving the shadow a calling activity makes the login look started for a result, which
        // switches the success path from opening a screen to setting a result.
        shadowOf(login).setCallingActivity(new ComponentName(login, HomeActivity.class));
        submit("alice@example.com", "secret123");
        // Nothing is started on this path, so the test waits on isFinishing instead of on a
        // started intent.
        TestBackend.waitFor(login::isFinishing, 10000);
        assertEquals(111, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Register mode: a taken address gets the server's refusal, a new one an account. */
    @Test
    public void registerCreatesNewAccountsOnly() {
        // The register link switches the same form into register mode, and that mode stays for
        // both submits below.
        login.findViewById(R.id.txt_register).performClick();
        submit("alice@example.com", "another1");
        assertEquals("An account with this e-mail already exists", message());

        // The form is still in register mode, so after the refusal a second submit with an unused
        // address creates the account.
        submit("carol@example.com", "carol-pass");
        assertEquals(UserChoiceActivity.class.getName(), TestBackend.nextStarted(login, 10000).getComponent().getClassName());
        assertEquals("carol@example.com", new MagazineDao(login).openWritableDatabase().getUserDetails().getUsrEmail());
    }

    /** Forgot password: the server mails a reset link and its message is shown. */
    @Test
    public void forgotPasswordShowsServerMessage() {
        ((EditText) login.findViewById(R.id.edit_email_Login)).setText("alice@example.com");
        // Only the e-mail field is filled, so the reset request goes out with the address alone.
        login.findViewById(R.id.forgot_Password).performClick();
        assertEquals("A password reset link has been sent to alice@example.com", message());
    }

    /** The smart reading zone button opens the SRZ sign-in. */
    @Test
    public void srzButtonOpensSrzLogin() {
        login.findViewById(R.id.btn_Login_srz).performClick();
        // The shadow is read with no wait, so the SRZ screen has to be started synchronously on
        // the click.
        assertEquals(SRZLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both fields are filled before the click because the click reads them; the same helper serves
     * sign-in and register, with the mode set beforehand.
     */
    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.edit_email_Login)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password_Login)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
    }

    /** The text of the snackbar shown, once the answer is in. */
    private String message() {
        // A one-element array lets the lambda hand the text back out, since a lambda can only
        // capture effectively final locals.
        final String[] text = new String[1];
        TestBackend.waitFor(() -> {
            TextView view = login.findViewById(R.id.snackbar_text);
            text[0] = view == null ? null : view.getText().toString();
            // The poll is done only when a snackbar text exists and the progress wheel is hidden,
            // so a snackbar left from an earlier step is not read while a request is still
            // running.
            return text[0] != null && login.findViewById(R.id.progress_wheel).getVisibility() != android.view.View.VISIBLE;
        }, 10000);
        // This is the last text read, so on a timeout it can be null and the caller's assertEquals
        // then fails.
        return text[0];
    }
}
