/*
 * Robolectric tests of the profile screens, logged in as the parent (user id 1) or the driver
 * (user id 2). profile opens the profile fragment from the drawer and waits for its data. edit
 * goes on from there through the Edit menu item to the edit screen. photoAction and crop walk a
 * photo upload or removal through the avatar dialog and the crop screen, and the last two tests
 * cover password change. The assertions compare the screens with `servers.state`: users by id, the
 * request log and the stored images.
 */
package com.dralaza.ourschoolbus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dralaza.ourschoolbus.presentation.views.activities.EditUserProfileActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;
import com.dralaza.ourschoolbus.presentation.views.fragments.UserProfileInfoFragment_;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.dralaza.ourschoolbus.AccountScreens.backTo;
import static com.dralaza.ourschoolbus.AccountScreens.dialogMessage;
import static com.dralaza.ourschoolbus.AccountScreens.error;
import static com.dralaza.ourschoolbus.AccountScreens.shown;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static com.dralaza.ourschoolbus.AccountScreens.tapDialog;
import static com.dralaza.ourschoolbus.AccountScreens.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8 view the profile, A9 edit it, A10 the driver's photo, A11 change the password. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void viewsTheProfile() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        View profile = profile(shell);
        assertEquals("mariam.haddad@example.com", text(profile, R.id.user_email_text_view));
        assertEquals("+971" + PARENT_PHONE, text(profile, R.id.user_phone_text_view));
        // A parent's profile hides the driver avatar layout.
        assertEquals(View.GONE, profile.findViewById(R.id.driver_avatar_layout).getVisibility());
    }

    @Test
    public void editsTheProfileAndSeesItAgain() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        EditUserProfileActivity_ edit = edit(shell);
        assertEquals("Mariam Haddad", text(edit, R.id.name_text_input_edit_text));
        // Done is hidden until something is changed.
        assertFalse(AccountScreens.menu(edit).findItem(R.id.action_done).isVisible());
        type(edit, R.id.email_text_input_edit_text, "mariam@");
        type(edit, R.id.name_text_input_edit_text, "Mariam Haddad-Saleh");
        tapMenu(edit, R.id.action_done);
        // The malformed email is rejected on the device, so this first attempt never reaches the
        // server.
        assertEquals(edit.getString(R.string.incorrect_email_format), error(edit, R.id.email_text_input_layout));
        type(edit, R.id.email_text_input_edit_text, "mariam@example.com");
        tapMenu(edit, R.id.action_done);
        assertEquals(edit.getString(R.string.user_profile_has_been_update_successfully), dialogMessage());
        // Exactly one PUT is logged, the valid save; the rejected attempt sent none.
        assertEquals(1, servers.state.requests.stream().filter("PUT /api/v1/profile"::equals).count());
        assertEquals("Mariam Haddad-Saleh", servers.state.users.get(1).name);
        // Saving keeps the stored phone code "971" while changing the name.
        assertEquals("971", servers.state.users.get(1).phoneCode);
        tapDialog(android.R.id.button1);
        assertTrue(edit.isFinishing());
        // The drawer header picks up the new name once the edit screen finishes.
        waitFor(() -> "Mariam Haddad-Saleh".equals(text(drawer(shell).getHeaderView(0), R.id.name_text_drawer_view)));

        backTo(shell);
        // The profile fragment shown after returning must reload and show the saved name and
        // email.
        View profile = shown(shell).getView();
        waitFor(() -> "Mariam Haddad-Saleh".equals(text(profile, R.id.user_name_text_view)));
        assertEquals("mariam@example.com", text(profile, R.id.user_email_text_view));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        EditUserProfileActivity_ edit = edit(shell);
        type(edit, R.id.name_text_input_edit_text, "Someone Else");
        edit.onBackPressed();
        assertEquals(edit.getString(R.string.save_changes_text), dialogMessage());
        // button2 is the negative button; the edit is discarded and the server name stays
        // unchanged.
        tapDialog(android.R.id.button2);
        assertTrue(edit.isFinishing());
        assertEquals("Mariam Haddad", servers.state.users.get(1).name);
    }

    @Test
    public void aFailedSaveKeepsTheEditsOnScreen() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        EditUserProfileActivity_ edit = edit(shell);
        type(edit, R.id.name_text_input_edit_text, "Mariam Saleh");
        // With the servers stopped, saving fails with the no-connection message. The screen stays
        // open and keeps the typed name.
        servers.stop();
        tapMenu(edit, R.id.action_done);
        assertEquals(edit.getString(R.string.check_internet_connections), dialogMessage());
        tapDialog(android.R.id.button1);
        assertFalse(edit.isFinishing());
        assertEquals("Mariam Saleh", text(edit, R.id.name_text_input_edit_text));
    }

    @Test
    public void driverChangesThePhotoThenRemovesIt() throws Exception {
        MainMapActivity_ shell = login(start(), DRIVER_PHONE, DRIVER_PASSWORD);
        EditUserProfileActivity_ edit = edit(shell);
        // The driver starts with image id 2 in the avatar's medium image URL.
        assertTrue(photo(edit.getWindow().getDecorView(), R.id.driver_avatar_view).contains("/api/v1/image/2/medium"));

        // Item 0 uploads: the app opens a chooser, and the picked file's Uri is handed back as its
        // result.
        photoAction(edit, 0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(edit)));
        crop(edit);
        // The upload is done once user 2's image id is no longer "2". The new id must then exist
        // among the stored images.
        waitFor(() -> !"2".equals(servers.state.users.get(2).imageId));
        String uploaded = servers.state.users.get(2).imageId;
        assertTrue(servers.state.images.containsKey(uploaded));
        waitFor(() -> photo(edit.getWindow().getDecorView(), R.id.driver_avatar_view).contains("/api/v1/image/" + uploaded + "/medium"));
        // The profile fragment behind the edit screen shows the new photo too.
        assertTrue(photo(shown(shell).getView(), R.id.driver_avatar_view).contains("/api/v1/image/" + uploaded + "/medium"));

        // Item 1 removes the photo: the user's image id becomes null and the stored image is
        // deleted.
        photoAction(edit, 1);
        waitFor(() -> servers.state.users.get(2).imageId == null);
        assertFalse(servers.state.images.containsKey(uploaded));
    }

    @Test
    public void driverGrantsTheStoragePermissionAPickedPhotoNeeds() throws Exception {
        MainMapActivity_ shell = login(start(), DRIVER_PHONE, DRIVER_PASSWORD);
        EditUserProfileActivity_ edit = edit(shell);
        photoAction(edit, 0);
        // The pick goes through the storage permission prompt before cropping starts.
        ChildInfoTest.pickGalleryImage(edit);
        ChildInfoTest.allowStorage(edit);
        crop(edit);
        waitFor(() -> !"2".equals(servers.state.users.get(2).imageId));
        assertTrue(servers.state.images.containsKey(servers.state.users.get(2).imageId));
    }

    @Test
    public void changesThePasswordAndLogsInWithIt() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        select(shell, R.id.nav_change_password);
        type(shell, R.id.old_password_text_input_edit_text, PARENT_PASSWORD);
        type(shell, R.id.new_password_text_input_edit_text, "newer42");
        type(shell, R.id.retype_password_text_input_edit_text, "newer42");
        tapMenu(shell, R.id.action_done);
        assertEquals(shell.getString(R.string.password_has_been_changed_successfully), dialogMessage());
        tapDialog(android.R.id.button1);
        // After the change succeeds, the shell returns to the parent map fragment.
        assertEquals(ParentMapFragment_.class, shown(shell).getClass());

        // Logging out finishes the shell and starts the login screen, where the new password must
        // work.
        select(shell, R.id.nav_logout);
        waitFor(shell::isFinishing);
        login(next(LoginActivity_.class), PARENT_PHONE, "newer42");
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndAMatchingRetype() {
        MainMapActivity_ shell = login(start(), PARENT_PHONE, PARENT_PASSWORD);
        select(shell, R.id.nav_change_password);
        type(shell, R.id.old_password_text_input_edit_text, PARENT_PASSWORD);
        // The old-password field is typed and then cleared, so the check is made on an empty
        // field.
        type(shell, R.id.old_password_text_input_edit_text, "");
        type(shell, R.id.new_password_text_input_edit_text, "newer42");
        type(shell, R.id.retype_password_text_input_edit_text, "newer42");
        tapMenu(shell, R.id.action_done);
        assertEquals(shell.getString(R.string.password_should_contain_min_1), error(shell, R.id.old_password_text_input_layout));

        type(shell, R.id.old_password_text_input_edit_text, PARENT_PASSWORD);
        type(shell, R.id.retype_password_text_input_edit_text, "newer43");
        tapMenu(shell, R.id.action_done);
        assertEquals(shell.getString(R.string.new_password_and_confirmation_do_not_match),
                error(shell, R.id.retype_password_text_input_layout));

        // A wrong old password passes the device checks and is refused by the server. The stored
        // password is unchanged, and only this third attempt sent a request.
        type(shell, R.id.old_password_text_input_edit_text, "notmine1");
        type(shell, R.id.retype_password_text_input_edit_text, "newer42");
        tapMenu(shell, R.id.action_done);
        assertEquals("The old password is incorrect.", dialogMessage());
        assertEquals(PARENT_PASSWORD, servers.state.users.get(1).password);
        assertEquals(1, servers.state.requests.stream().filter("POST /api/v1/change-password"::equals).count());
    }

    /**
     * Opens the profile from the drawer and waits until the name is filled in, because the data
     * loads after the fragment shows.
     */
    private static View profile(MainMapActivity_ shell) {
        select(shell, R.id.nav_user_profile);
        assertEquals(UserProfileInfoFragment_.class, shown(shell).getClass());
        View profile = shown(shell).getView();
        waitFor(() -> !text(profile, R.id.user_name_text_view).isEmpty());
        return profile;
    }

    /**
     * Edit is a menu item on the profile screen, so the profile is opened first.
     */
    private static EditUserProfileActivity_ edit(MainMapActivity_ shell) {
        profile(shell);
        tapMenu(shell, R.id.action_edit);
        return next(EditUserProfileActivity_.class);
    }

    /** Taps the avatar, then the photo dialog's item (0 upload, 1 remove). */
    private static void photoAction(EditUserProfileActivity_ edit, int item) {
        click(edit, R.id.driver_avatar_view);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("change_avatar_dialog")).getDialog();
        // The item index is passed as both position and id of the click.
        dialog.getListView().performItemClick(null, item, item);
        waitFor(() -> true);
    }

    /** The crop screen the edit screen started: the user taps Crop and the result goes back. */
    private static void crop(EditUserProfileActivity_ edit) {
        // Asserts that the edit screen started CropImageActivity and builds it with that intent.
        // It taps Crop and then hands the crop screen's result code and intent back to the edit
        // screen.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertTrue(button(cropper.findViewById(android.R.id.content), "Crop").performClick());
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Depth-first search for a Button whose text equals the label exactly; returns null when none
     * is found.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** A picture the user picks from the gallery. */
    private static Uri picture(Activity screen) throws Exception {
        // Writes a 300×200 ARGB PNG to the app's cache directory and returns its file Uri as the
        // picked image.
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
