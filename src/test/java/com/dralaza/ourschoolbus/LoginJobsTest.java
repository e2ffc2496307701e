/*
 * Exercises the login screen: each role reaches its own map fragment, and a refused login shows
 * the server's message without creating a token. Empty fields show inline errors and produce no
 * dialog at all. The contact link builds a mail chooser. Screen and dialog lookups come from
 * `AccountScreens`.
 */
package com.dralaza.ourschoolbus;

import android.content.Intent;
import android.view.View;

import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.DriverMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.dralaza.ourschoolbus.AccountScreens.dialogMessage;
import static com.dralaza.ourschoolbus.AccountScreens.error;
import static com.dralaza.ourschoolbus.AccountScreens.shown;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2 log in (both roles, the server's refusal, the inline checks) and A6 contact support. */
public class LoginJobsTest extends AppTest {

    @Test
    public void logsInAsParentThenAsDriver() {
        MainMapActivity_ parent = login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        // The parent lands on the parent map fragment.
        assertEquals(ParentMapFragment_.class, shown(parent).getClass());
        select(parent, R.id.nav_logout);
        // Logging out finishes the shell asynchronously, so the test waits for it.
        waitFor(parent::isFinishing);
        // The login screen that logout started is taken next, so the same app run then logs in as
        // the driver.
        MainMapActivity_ driver = login(next(LoginActivity_.class), DRIVER_PHONE, DRIVER_PASSWORD);
        assertEquals(DriverMapFragment_.class, shown(driver).getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity_ screen = start();
        type(screen, R.id.phone_number_edit_text, PARENT_PHONE);
        type(screen, R.id.password_text_input_edit_text, "wrong1");
        click(screen, R.id.login_button);
        assertEquals("The phone number or password is incorrect.", dialogMessage());
        // Both checks together: the login screen stays open and the server has issued no token.
        assertTrue(!screen.isFinishing() && servers.state.tokens.isEmpty());
    }

    @Test
    public void emptyPasswordOrNumberShowsItsErrorAndSendsNothing() {
        LoginActivity_ screen = launch();
        // The number of dialogs shown so far, so the test can later prove that neither attempt
        // added one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(screen, R.id.phone_number_edit_text, PARENT_PHONE);
        click(screen, R.id.login_button);
        // Only the phone is filled, so the password layout shows the minimum-length error.
        assertEquals(screen.getString(R.string.password_should_contain_min_1), error(screen, R.id.password_text_input_layout));

        // The phone is cleared and the password is filled, which moves the error to the phone
        // field.
        type(screen, R.id.phone_number_edit_text, "");
        type(screen, R.id.password_text_input_edit_text, PARENT_PASSWORD);
        click(screen, R.id.login_button);
        assertEquals(screen.getString(R.string.phone_required), error(screen, R.id.phone_edit_number_layout));
        // A full second passes so that a late response or progress dialog would have time to
        // appear before the count is compared.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The form stays on screen, not hidden behind any loading state.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.root_main_layout).getVisibility());
    }

    @Test
    public void contactUsOpensAMailChooser() {
        LoginActivity_ screen = launch();
        click(screen, R.id.contact_us_text_view);
        // The click starts a chooser rather than a mail app directly.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.send_mail_text), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The real send intent is wrapped inside the chooser as `EXTRA_INTENT`.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{screen.getString(R.string.email_address_text)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(screen.getString(R.string.email_subject_text), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

}
