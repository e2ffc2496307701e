/*
 * Exercises the child info screen opened from the parent's children list: marking a child absent
 * for today, setting and clearing an absence date range, removing the child from the account, and
 * changing or removing the child's photo. Each test opens the screen through childInfo and acts on
 * it as a user would. It then waits on the servers' student record, because the screen's requests
 * complete on other threads. Dates are compared in the server's yyyy-MM-dd form, built from the
 * device's calendar. Host-side steps such as the image chooser, the permission prompt and the crop
 * screen are answered by hand through shadow results.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.dralaza.ourschoolbus.presentation.views.activities.ChildInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.State;

import static com.dralaza.ourschoolbus.ParentChildrenTest.dialogText;
import static com.dralaza.ourschoolbus.ParentChildrenTest.menu;
import static com.dralaza.ourschoolbus.ParentChildrenTest.press;
import static com.dralaza.ourschoolbus.ParentChildrenTest.rows;
import static com.dralaza.ourschoolbus.ParentChildrenTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child info screen (P10): absence today, the absence range, deleting the child, the photo. */
public class ChildInfoTest extends AppTest {

    /**
     * Builds every date string compared with the server. SimpleDateFormat is not thread-safe, but
     * here it is only used on the test thread, including inside waitFor's conditions.
     */
    private static final SimpleDateFormat SERVER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Test
    public void absentTodayThenPresentAgain() {
        ChildInfoActivity_ info = childInfo(0);
        Switch absent = (Switch) info.findViewById(R.id.present_child_switch_button);
        // One touch turns absence on, and the server sets both ends of the exclusion range to
        // today.
        touch(absent);
        String today = SERVER.format(Calendar.getInstance().getTime());
        // The wait also needs the screen back from its progress state, so the status text is read
        // only after the answer has been applied.
        waitFor(() -> today.equals(student(1).toExcludeDate) && shown(info));
        assertEquals(today, student(1).fromExcludeDate);
        assertEquals(info.getString(R.string.absent_text), text(info, R.id.child_present_status_text_view));

        touch(absent);
        // The second touch clears the range on the server. The wait checks the switch too, so the
        // status text has been refreshed before it is read.
        waitFor(() -> student(1).fromExcludeDate == null && !absent.isChecked());
        assertEquals(info.getString(R.string.present_text), text(info, R.id.child_present_status_text_view));
    }

    @Test
    public void absenceRangeIsCheckedSetAndCleared() {
        ChildInfoActivity_ info = childInfo(0);
        click(info, R.id.child_select_absent_date_button);
        Dialog range = waitForDialog();

        // A start date of yesterday (-1) is rejected by the dialog itself, which shows its error
        // and stays open.
        pick(range, R.id.select_from_date, -1);
        press(range, android.R.id.button1);
        assertEquals(info.getString(R.string.date_earlier_than_now), text(range.getWindow().getDecorView(), R.id.error_message_text_view));

        pick(range, R.id.select_from_date, 3);
        // A from date three days ahead with an until date two days ahead ends before it starts,
        // and it is rejected the same way.
        pick(range, R.id.select_until_date, 2);
        press(range, android.R.id.button1);
        assertEquals(info.getString(R.string.until_cannot_be_less_than_from), text(range.getWindow().getDecorView(), R.id.error_message_text_view));

        // Only the until date changes while from stays at day 3, so the range from day 3 to day 5
        // is valid and the dialog closes.
        pick(range, R.id.select_until_date, 5);
        press(range, android.R.id.button1);
        assertFalse(range.isShowing());
        // Waiting on both the stored until date and the shown screen ensures the absence layout
        // has been refreshed before its visibility is checked.
        waitFor(() -> day(5).equals(student(1).toExcludeDate) && shown(info));
        assertEquals(day(3), student(1).fromExcludeDate);
        assertEquals(View.VISIBLE, info.findViewById(R.id.absent_info_layout).getVisibility());

        click(info, R.id.clear_date_button);
        Dialog clear = waitForDialog();
        assertTrue(dialogText(clear).contains(info.getString(R.string.clear_absent_date_text)));
        press(clear, android.R.id.button1);
        // Confirming clears both dates on the server, after which the absence layout is hidden.
        waitFor(() -> student(1).fromExcludeDate == null && student(1).toExcludeDate == null);
        assertEquals(View.GONE, info.findViewById(R.id.absent_info_layout).getVisibility());
    }

    @Test
    public void deleteChild() {
        // Row 1 is the child the server holds as student 2.
        ChildInfoActivity_ info = childInfo(1);
        menu(info, R.id.action_del);
        Dialog confirm = waitForDialog();
        assertTrue(dialogText(confirm).contains("Do you want to remove Layla Haddad?"));
        press(confirm, android.R.id.button1);
        Dialog done = waitForDialog();
        assertTrue(dialogText(done).contains(info.getString(R.string.child_has_been_removed_successfuly_text)));
        // Removal only drops parent 1 from the student's parent list; the record itself still
        // exists, since it is read here.
        assertFalse(student(2).parentIds.contains(1));
        press(done, android.R.id.button1);
        // Acknowledging the success dialog closes the info screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void changeAndRemovePhoto() throws IOException {
        // The camera permission is granted up front; only the gallery test's storage prompt is
        // answered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChildInfoActivity_ info = childInfo(0);
        photoDialogChoice(info, 0);
        pickImage(info);
        // Once the crop result is handed back the app uploads it. The avatar's controller then
        // names the medium-size image path built from the id the server assigned, so matching that
        // path proves the screen shows the upload.
        crop(info);
        // the screen shows the uploaded photo, so the app holds its id
        waitFor(() -> student(1).imageId != null && photo(info.getWindow().getDecorView(), R.id.child_avatar_view)
                .contains("/api/v1/image/" + student(1).imageId + "/medium"));
        // The id is kept before removal because the record's imageId becomes null afterwards.
        String imageId = student(1).imageId;
        assertNotNull(servers.state.images.get(imageId));

        photoDialogChoice(info, 1);
        waitFor(() -> student(1).imageId == null);
        // Removing the photo also deletes the stored image on the server, not only the student's
        // link to it.
        assertNull(servers.state.images.get(imageId));
    }

    @Test
    public void galleryPhotoUploadedOnceStorageIsAllowed() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChildInfoActivity_ info = childInfo(0);
        photoDialogChoice(info, 0);
        // The picked content URI can be read only once storage is allowed, so the upload has to
        // wait for the permission answer.
        pickGalleryImage(info);
        // Answers the permission request the screen made after it received the picture.
        allowStorage(info);
        crop(info);
        waitFor(() -> student(1).imageId != null);
        assertNotNull(servers.state.images.get(student(1).imageId));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Logs in as the parent, opens the Children section and the child at this row. */
    static ChildInfoActivity_ childInfo(int row) {
        // Each call logs in again as the parent and opens the Children section.
        MainMapActivity_ shell = ParentChildrenTest.open(ParentChildrenTest.parent());
        ListView list = (ListView) shell.findViewById(R.id.children_list_view);
        // The list fills from the server, so two rows are awaited before tapping.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // performItemClick needs the row view as well as the position and id, so the view is taken
        // from rows().
        list.performItemClick(rows(list).get(row), row, list.getItemIdAtPosition(row));
        ChildInfoActivity_ info = next(ChildInfoActivity_.class);
        // The root layout stays hidden until the child's data has loaded, so callers get a filled
        // screen.
        waitFor(() -> info.findViewById(R.id.root_main_layout).getVisibility() == View.VISIBLE);
        return info;
    }

    private State.Student student(int id) {
        // Reads under the state's lock, since the server threads write it; the record returned is
        // live.
        synchronized (servers.state) {
            return servers.state.students.get(id);
        }
    }

    /** The screen is back: the progress that hid it while the server answered is gone. */
    private static boolean shown(ChildInfoActivity_ info) {
        return info.findViewById(R.id.root_main_layout).getVisibility() == View.VISIBLE;
    }

    /** A touch on a switch: pressed while it toggles. */
    private static void touch(Switch view) {
        // The pressed state around the click marks the toggle as a user's touch, as a listener
        // that checks isPressed would see it.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        ShadowLooper.idleMainLooper();
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over month and year ends, so day(5) near a month's end gives a date in
        // the next month.
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return SERVER.format(c.getTime());
    }

    /** Opens a date picker of the range dialog and sets the day so many days from today. */
    private static void pick(Dialog range, int button, int fromToday) {
        assertTrue(range.findViewById(button).performClick());
        ShadowLooper.idleMainLooper();
        // The picker is the latest dialog shown, since the button click just opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Calendar months are zero-based, as updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the chosen date back to the range dialog.
        assertTrue(picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the avatar and picks an entry of the photo dialog (0 upload, 1 remove). */
    static void photoDialogChoice(Activity screen, int item) {
        click(screen, R.id.child_avatar_view);
        // Waits for a showing support AlertDialog, because until the click's work runs the latest
        // dialog may still be an older one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position also serves as the item id for the list's item click.
        choices.performItemClick(rows(choices).get(item), item, item);
        ShadowLooper.idleMainLooper();
    }

    /** The host's image chooser hands back a picture the user picked. */
    static void pickImage(Activity screen) throws IOException {
        // The chooser is never launched. Its intent is taken off the queue and answered with a
        // file URI, the way a picked image comes back.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File file = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 64 PNG in the cache directory gives the app a real file it can decode.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** The gallery hands back a picture its provider lets the app read only with the storage permission. */
    static void pickGalleryImage(Activity screen) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The supplier checks the permission on every read and throws a SecurityException while
        // storage is not granted. The app therefore has to ask for the permission and read again
        // after the grant.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(image, () -> {
            if (screen.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: reading " + image);
            return new ByteArrayInputStream(png.toByteArray());
        });
        // The result carries only the content URI; the bytes come from the supplier when the app
        // opens it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        ShadowLooper.idleMainLooper();
    }

    /** The host's permission prompt, which the user answers with allow; the host answers the screen. */
    static void allowStorage(Activity screen) {
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The prompt's intent is taken off the queue here, so later dequeues of started activities
        // do not meet it. The request itself is read from the screen's last permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The grant is recorded on the application before the screen is answered, so the
        // supplier's permission check passes when the screen reads again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    /** The crop screen the photo screen started: the user taps Crop and the picture goes back. */
    static void crop(Activity screen) {
        CropImageActivity crop = next(CropImageActivity.class);
        // The crop screen's button is found by its visible label.
        clickButton(crop, "Crop");
        // handBack returns the cropped result to the photo's screen, which then uploads it.
        handBack(screen, crop);
    }

    static void clickButton(Activity screen, String label) {
        View button = find(screen.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        assertTrue(button.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String label) {
        // Searches the view tree depth-first for the first Button with exactly this text,
        // returning null when none matches.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

}
