/*
 * Robolectric tests of password recovery across four screens. askForCode taps forgot-password on
 * the login screen, sends the parent's phone and returns the code screen. The main test resends
 * the code, reads the current code for user 1 from `servers.state.recoveryCodes`, enters it, sets
 * a new password, and logs in with it. The other test checks that an empty code and a wrong code
 * are rejected.
 */
package com.dralaza.ourschoolbus;

import com.dralaza.ourschoolbus.presentation.views.activities.ForgotPasswordActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.RecoveryCodeActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ResetPasswordActivity_;

import org.junit.Test;

import static com.dralaza.ourschoolbus.AccountScreens.dialogMessage;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static com.dralaza.ourschoolbus.AccountScreens.error;
import static com.dralaza.ourschoolbus.AccountScreens.tapDialog;
import static com.dralaza.ourschoolbus.AccountScreens.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A5 forgot password -> code (and resend) -> reset -> log in with the new password. */
public class PasswordRecoveryJobTest extends AppTest {

    @Test
    public void recoversThePasswordAndLogsInWithIt() {
        RecoveryCodeActivity_ codeScreen = askForCode();
        // The info message shows the phone with the "971" country code in front.
        assertEquals(codeScreen.getString(R.string.message_info_recovery_code, "971" + PARENT_PHONE),
                text(codeScreen, R.id.info_message_text_view));
        String first = servers.state.recoveryCodes.get(1);
        click(codeScreen, R.id.resend_recovery_code_layout);
        assertEquals(codeScreen.getString(R.string.resent_code_message), dialogMessage());
        tapDialog(android.R.id.button1);
        String code = servers.state.recoveryCodes.get(1);
        assertNotEquals(first, code);

        // The code typed is the resent one.
        type(codeScreen, R.id.code_text_input_edit_text, code);
        click(codeScreen, R.id.reset_password_button);
        // The code screen must finish before the reset screen is taken as the next activity.
        waitFor(codeScreen::isFinishing);
        ResetPasswordActivity_ reset = next(ResetPasswordActivity_.class);
        type(reset, R.id.new_password_text_input_edit_text, "fresh42");
        type(reset, R.id.confirmation_password_text_input_edit_text, "fresh42");
        tapMenu(reset, R.id.action_done);
        assertEquals(reset.getString(R.string.password_has_been_reset_successfully), dialogMessage());
        tapDialog(android.R.id.button1);

        login(next(LoginActivity_.class), PARENT_PHONE, "fresh42");
        // The server holds the new password after the login with it succeeds.
        assertEquals("fresh42", servers.state.users.get(1).password);
    }

    @Test
    public void aCodeMustBeGivenAndTheServersOne() {
        RecoveryCodeActivity_ codeScreen = askForCode();
        click(codeScreen, R.id.reset_password_button);
        assertEquals(codeScreen.getString(R.string.pls_enter_code), error(codeScreen, R.id.code_text_input_layout));

        // Chooses a code that cannot match the server's: "1111" when the server holds "0000",
        // otherwise "0000".
        type(codeScreen, R.id.code_text_input_edit_text, "0000".equals(servers.state.recoveryCodes.get(1)) ? "1111" : "0000");
        click(codeScreen, R.id.reset_password_button);
        assertEquals("The recovery code is invalid.", dialogMessage());
        // A rejected code starts no further activity.
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
    }

    private RecoveryCodeActivity_ askForCode() {
        LoginActivity_ login = start();
        click(login, R.id.forgot_password_button);
        ForgotPasswordActivity_ forgot = next(ForgotPasswordActivity_.class);
        type(forgot, R.id.phone_number_edit_text, PARENT_PHONE);
        click(forgot, R.id.send_recovery_button);
        // The forgot screen finishes once the request is sent; the code screen then starts.
        waitFor(forgot::isFinishing);
        return next(RecoveryCodeActivity_.class);
    }
}
