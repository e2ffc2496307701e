/*
 * Drives the parent's Children section through its screens and checks each action against the
 * server's state in `servers.state`. Tests arrange requests or links on that state and read it
 * back. The helpers do this while holding the state object's monitor. Dialogs are found by the
 * text they show, collected from their visible text views, so a text-less progress dialog is
 * skipped. Lists are read only from rows that are laid out. Several helpers are package-visible
 * statics: `parent`, `open`, `rows`, `names`, `menu`, `waitForDialog`, `dialogText` and `press`.
 */
package com.dralaza.ourschoolbus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaza.ourschoolbus.presentation.views.activities.AddChildActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ChangeBeaconInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ChildInfoActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.RegistrationStudentActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.StudentStatusFragment_;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parent's Children section (P5-P9, P15): the children, the requested students, adding a child
 * by code and registering a new student. A tall screen, so that every row of both lists shows.
 */
@Config(qualifiers = "w411dp-h1500dp")
public class ParentChildrenTest extends AppTest {

    @Test
    public void childrenSectionListsChildrenAndOpensOne() {
        MainMapActivity_ shell = children();
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.root_frame_layout) instanceof StudentStatusFragment_);
        waitFor(() -> names(shell, R.id.children_list_view).size() == 2);
        assertEquals(Arrays.asList("Yousef Haddad", "Layla Haddad"), names(shell, R.id.children_list_view));

        ListView list = (ListView) shell.findViewById(R.id.children_list_view);
        // The row view, its position and the adapter's id are passed together, as a real tap on
        // the second row would pass them.
        list.performItemClick(rows(list).get(1), 1, list.getItemIdAtPosition(1));
        ChildInfoActivity_ info = next(ChildInfoActivity_.class);
        waitFor(() -> "Layla Haddad".equals(text(info, R.id.child_name_text_view)));
        assertEquals("784201723456782", text(info, R.id.child_nat_id_text_view));
        // Every dialog shown in this run so far is checked, not just the latest.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(dialogText(shown).contains(shell.getString(R.string.student_not_linked_to_parent)));
    }

    @Test
    public void addChildByCode() {
        MainMapActivity_ shell = children();
        click(shell, R.id.student_status_add_student_button);
        AddChildActivity_ add = next(AddChildActivity_.class);

        // Done with an empty code gives the inline required error and sends no request.
        menu(add, R.id.action_done);
        assertEquals(add.getString(R.string.code_is_required),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.child_code_text_input_layout)).getError()));

        type(add, R.id.child_code_text_input_edit_text, "NS8B5X");
        menu(add, R.id.action_done);
        // `waitForDialog` waits past any progress dialog to the one with the result.
        Dialog done = waitForDialog();
        assertTrue(dialogText(done).contains(add.getString(R.string.studend_added_successfully_text)));
        // `button1` is the platform id of a dialog's positive button.
        press(done, android.R.id.button1);
        assertTrue(add.isFinishing());

        // The section is reopened so the list reloads and shows the newly linked child.
        open(shell);
        waitFor(() -> names(shell, R.id.children_list_view).contains("Noor Saleh"));
    }

    @Test
    public void unknownCodeShowsTheServerError() {
        MainMapActivity_ shell = children();
        click(shell, R.id.student_status_add_student_button);
        AddChildActivity_ add = next(AddChildActivity_.class);
        type(add, R.id.child_code_text_input_edit_text, "ZZ9ZZ9");
        menu(add, R.id.action_done);
        assertTrue(dialogText(waitForDialog()).contains("No student has this code."));
    }

    @Test
    public void requestedStudentsResendDeleteEdit() {
        int pending = request("Sara Haddad", "784201900000001", "pending");
        int rejected = request("Omar Haddad", "784201900000002", "rejected");
        MainMapActivity_ shell = children();
        waitFor(() -> names(shell, R.id.requests_list_view).size() == 2);
        // Rows are found by name because list order is not assumed.
        View omar = row(shell, R.id.requests_list_view, "Omar Haddad");
        assertEquals(shell.getString(R.string.rejected_status_text), text(omar, R.id.request_status_item));

        assertTrue(omar.findViewById(R.id.refresh_button).performClick());
        Dialog resent = waitForDialog();
        assertTrue(dialogText(resent).contains(shell.getString(R.string.resent_approve)));
        // The server's record flips from rejected to pending.
        assertEquals("pending", student(rejected).status);
        press(resent, android.R.id.button1);

        assertTrue(row(shell, R.id.requests_list_view, "Sara Haddad").findViewById(R.id.delete_button).performClick());
        Dialog confirm = waitForDialog();
        assertTrue(dialogText(confirm).contains("784201900000001"));
        press(confirm, android.R.id.button1);
        waitFor(() -> names(shell, R.id.requests_list_view).equals(Arrays.asList("Omar Haddad")));
        assertNull(student(pending));

        assertTrue(row(shell, R.id.requests_list_view, "Omar Haddad").findViewById(R.id.edit_button).performClick());
        ChangeBeaconInfoActivity_ editor = next(ChangeBeaconInfoActivity_.class);
        assertEquals("Omar Haddad", text(editor, R.id.child_name_text_input_edit_text));
        type(editor, R.id.child_name_text_input_edit_text, "Omar S. Haddad");
        menu(editor, R.id.action_done);
        String success = editor.getString(R.string.student_profile_has_been_update_successfully);
        // `waitForDialog` sits inside the wait because another text dialog may be latest first;
        // the condition retries until the success text is on top.
        waitFor(() -> dialogText(waitForDialog()).contains(success));
        press(waitForDialog(), android.R.id.button1);
        // still a request, not a child
        open(shell);
        waitFor(() -> names(shell, R.id.requests_list_view).equals(Arrays.asList("Omar S. Haddad")));
        // The children list is unchanged by the rename.
        assertEquals(Arrays.asList("Yousef Haddad", "Layla Haddad"), names(shell, R.id.children_list_view));
    }

    @Test
    public void knownNationalIdAsksToLinkThatStudent() {
        MainMapActivity_ shell = children();
        RegistrationStudentActivity_ form = registration(shell, "784201445678904", "Green");
        menu(form, R.id.action_done);
        Dialog ask = waitForDialog();
        assertTrue(dialogText(ask).contains("Noor Saleh"));
        press(ask, android.R.id.button1);
        Dialog sent = waitForDialog();
        assertTrue(dialogText(sent).contains("Your request to link Noor Saleh"));
        press(sent, android.R.id.button1);
        assertTrue(form.isFinishing());
        assertEquals("pending", student(4).linkRequests.get(1));
    }

    @Test
    public void registerNewStudent() throws Exception {
        // Granted up front so the photo dialog's first choice can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainMapActivity_ shell = children();
        RegistrationStudentActivity_ form = registration(shell, "784201999999990", "Noor");
        menu(form, R.id.action_done);
        ChangeBeaconInfoActivity_ editor = next(ChangeBeaconInfoActivity_.class);
        type(editor, R.id.child_name_text_input_edit_text, "Sara Haddad");
        type(editor, R.id.child_email_text_input_edit_text, "sara@example.com");
        type(editor, R.id.phone_number_edit_text, "501112233");
        // Choose, pick, then crop: the crop works on the image just picked.
        ChildInfoTest.photoDialogChoice(editor, 0);
        ChildInfoTest.pickImage(editor);
        ChildInfoTest.crop(editor);

        // The beacon section is opened before its fields are typed.
        click(editor, R.id.beacon_info_button_text);
        type(editor, R.id.activity_change_beacon_info_uuid_edit_text, "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");
        type(editor, R.id.activity_change_beacon_info_major_edit_text, "1");
        type(editor, R.id.activity_change_beacon_info_minor_edit_text, "4");
        click(editor, R.id.address_info_button_text);
        ChildEditorTest.map(editor).clickMap(new LatLng(25.2171, 55.2641));
        // The address field is filled from the clicked point, so the test waits for it.
        waitFor(() -> text(editor, R.id.child_address_text_input_edit_text).startsWith("31 Al Safa Street"));

        menu(editor, R.id.action_done);
        Dialog sent = waitForDialog();
        assertTrue(dialogText(sent).contains("The registration of Sara Haddad has been sent"));
        press(sent, android.R.id.button1);
        // The editor's result goes back to the form, which then finishes.
        handBack(form, editor);
        assertTrue(form.isFinishing());

        State.Student s = servers.state.studentByNationalId("784201999999990");
        assertEquals("pending", s.status);
        // School 1 is the first suggestion the school search returned in `registration`.
        assertEquals(1, s.schoolId);
        assertEquals("sara@example.com", s.email);
        assertEquals("501112233", s.phoneNumber);
        assertEquals(4, s.minor);
        assertEquals(25.2171, s.lat, 1e-6);
        assertNotNull(servers.state.images.get(s.imageId));
        open(shell);
        waitFor(() -> names(shell, R.id.requests_list_view).contains("Sara Haddad"));
    }

    @Test
    public void registrationSendsGalleryPhotoOnceStorageIsAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RegistrationStudentActivity_ form = registration(children(), "784201999999990", "Noor");
        menu(form, R.id.action_done);
        ChangeBeaconInfoActivity_ editor = next(ChangeBeaconInfoActivity_.class);
        ChildInfoTest.photoDialogChoice(editor, 0);
        ChildInfoTest.pickGalleryImage(editor);
        ChildInfoTest.allowStorage(editor);
        ChildInfoTest.crop(editor);
        type(editor, R.id.child_name_text_input_edit_text, "Sara Haddad");
        type(editor, R.id.phone_number_edit_text, "501112233");
        menu(editor, R.id.action_done);
        assertTrue(dialogText(waitForDialog()).contains("The registration of Sara Haddad has been sent"));
        assertNotNull(servers.state.images.get(servers.state.studentByNationalId("784201999999990").imageId));
    }

    @Test
    public void noticeWhenNoStudentIsLinked() {
        synchronized (servers.state) {
            // Boxed so that, if `parentIds` is a list, the value 1 is removed, not the element at
            // index 1.
            for (State.Student s : servers.state.students.values()) s.parentIds.remove(Integer.valueOf(1));
        }
        MainMapActivity_ shell = login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        Dialog notice = waitForDialog();
        assertTrue(dialogText(notice).contains(shell.getString(R.string.student_not_linked_to_parent)));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A registration request of the parent, as the server holds it. */
    private int request(String name, String nationalId, String status) {
        synchronized (servers.state) {
            State.Student s = new State.Student();
            s.id = servers.state.nextStudentId();
            s.name = name;
            s.nationalId = nationalId;
            s.schoolId = 1;
            s.status = status;
            s.requestedBy = 1;
            servers.state.students.put(s.id, s);
            return s.id;
        }
    }

    /**
     * Null once the record is gone, which the delete check relies on.
     */
    private State.Student student(int id) {
        synchronized (servers.state) {
            return servers.state.students.get(id);
        }
    }

    /** Opens the student registration and fills its national id, city and a school found by this word. */
    private static RegistrationStudentActivity_ registration(MainMapActivity_ shell, String nationalId, String school) {
        click(shell, R.id.student_status_register_student_button);
        RegistrationStudentActivity_ form = next(RegistrationStudentActivity_.class);
        type(form, R.id.nat_id_text_input_edit_text, nationalId);
        type(form, R.id.city_text_input_edit_text, "Dubai");
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.search_text_input_edit_text);
        search.setText(school);
        // The suggestions arrive asynchronously, so the adapter is awaited before the drop-down
        // opens.
        waitFor(() -> search.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        search.showDropDown();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The popup is a private field of `AutoCompleteTextView`, read by reflection to click the
        // first suggestion. `performItemClick` returns false if nothing handled it.
        assertTrue(((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).performItemClick(0));
        // Runs the queued work of the selection before the form is returned.
        ShadowLooper.idleMainLooper();
        return form;
    }

    /**
     * Searches only rows that are laid out, and fails with the missing name otherwise.
     */
    private static View row(Activity screen, int listId, String name) {
        for (View row : rows((ListView) screen.findViewById(listId)))
            if (name.equals(text(row, R.id.child_name_item))) return row;
        throw new AssertionError("no row " + name);
    }

    /** Logs in as the parent and opens the Children section from the drawer. */
    private MainMapActivity_ children() {
        return open(parent());
    }

    /** The parent, logged in; the system prompts the shell opens at start are left unanswered. */
    static MainMapActivity_ parent() {
        MainMapActivity_ shell = login(launch(), PARENT_PHONE, PARENT_PASSWORD);
        ShadowLooper.idleMainLooper();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ShadowLooper.idleMainLooper();
        return shell;
    }

    /**
     * Returns the shell for chaining, as `children` uses it.
     */
    static MainMapActivity_ open(MainMapActivity_ shell) {
        select(shell, R.id.nav_children);
        return shell;
    }

    /** The rows the list shows, once laid out. */
    static List<View> rows(ListView list) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Child names in on-screen order, read from each laid-out row.
     */
    static List<String> names(Activity screen, int listId) {
        List<String> names = new ArrayList<>();
        for (View row : rows((ListView) screen.findViewById(listId))) names.add(text(row, R.id.child_name_item));
        return names;
    }

    /** Clicks an item of the action bar's menu, as shown. */
    static void menu(Activity screen, int id) {
        waitFor(() -> screen.findViewById(id) != null);
        click(screen, id);
    }

    static Dialog waitForDialog() {
        // a progress dialog, which shows no text, may be on top for a moment
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !dialogText(ShadowDialog.getLatestDialog()).isEmpty());
        return ShadowDialog.getLatestDialog();
    }

    /** All texts a dialog shows, joined by new lines. */
    static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    static void press(Dialog dialog, int buttonId) {
        // Fails if nothing handled the click, then runs the main looper so the click's effects
        // happen before the next step.
        assertTrue(dialog.findViewById(buttonId).performClick());
        ShadowLooper.idleMainLooper();
    }
}
