/*
 * Checks parent sign-up, reached from the login screen. The first test picks schools from the
 * search suggestions into tags and removes one by tapping it. It shows that an unticked terms box
 * blocks submit, that the server's new user has the remaining school, and that the shell then
 * opens with the new parent's name. The second test checks that a field showing an error keeps the
 * form from being sent, so only the corrected form sends a sign-up request. pickSchool drives the
 * AutoCompleteTextView's drop-down, which needs its window visible and focused.
 */
package com.dralaza.ourschoolbus;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.cunoraz.tagview.TagView;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.MainMapActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.ParentRegistrationActivity_;
import com.dralaza.ourschoolbus.presentation.views.fragments.ParentMapFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.State;

import static com.dralaza.ourschoolbus.AccountScreens.dialogMessage;
import static com.dralaza.ourschoolbus.AccountScreens.error;
import static com.dralaza.ourschoolbus.AccountScreens.start;
import static com.dralaza.ourschoolbus.AccountScreens.shown;
import static com.dralaza.ourschoolbus.AccountScreens.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A4 parent sign-up. */
public class SignUpJobTest extends AppTest {

    @Test
    public void parentSignsUpWithTheSchoolsPicked() {
        LoginActivity_ login = start();
        click(login, R.id.parent_registration_text);
        ParentRegistrationActivity_ form = next(ParentRegistrationActivity_.class);

        pickSchool(form, "a", "Green Valley Academy");
        pickSchool(form, "noor", "Al Noor Model School");
        TagView tags = (TagView) form.findViewById(R.id.school_tag_group);
        // Each pick adds one tag; tapping the first tag removes it, so only the second school is
        // sent.
        assertEquals(2, tags.getChildCount());
        assertTrue(tags.getChildAt(0).performClick());
        assertEquals(1, tags.getChildCount());

        type(form, R.id.name_text_input_edit_text, "Sara Ali");
        type(form, R.id.email_text_input_edit_text, "sara.ali@example.com");
        type(form, R.id.phone_number_edit_text, "507654321");
        type(form, R.id.new_password_text_input_edit_text, "sara123");
        type(form, R.id.retype_password_text_input_edit_text, "sara123");
        click(form, R.id.registration_parent_screen_submit_button);
        // Without the terms box ticked, submit shows the terms error instead of sending.
        assertEquals(View.VISIBLE, form.findViewById(R.id.text_terms_error).getVisibility());

        form.findViewById(R.id.terms_conditions_checkbox).performClick();
        click(form, R.id.registration_parent_screen_submit_button);
        assertEquals("Welcome, Sara Ali! Your account has been created.", dialogMessage());
        // The phone was typed without a prefix, but the server holds it with 971 in front.
        State.User user = servers.state.userByPhone("971507654321");
        assertEquals("sara.ali@example.com", user.email);
        // Only the school whose tag was kept remains, and its id is 1.
        assertEquals(Collections.singletonList(1), user.schoolIds);

        tapDialog(android.R.id.button1);
        assertTrue(form.isFinishing());
        MainMapActivity_ shell = next(MainMapActivity_.class);
        // The drawer header's name is filled in asynchronously, hence the wait.
        waitFor(() -> "Sara Ali".equals(text(drawer(shell).getHeaderView(0), R.id.name_text_drawer_view)));
        assertEquals(ParentMapFragment_.class, shown(shell).getClass());
    }

    @Test
    public void aFieldShowingItsErrorKeepsTheFormFromBeingSent() {
        LoginActivity_ login = start();
        click(login, R.id.parent_registration_text);
        ParentRegistrationActivity_ form = next(ParentRegistrationActivity_.class);
        // An address with nothing after the @ fails the email format check on submit.
        type(form, R.id.email_text_input_edit_text, "omar.s@");
        type(form, R.id.name_text_input_edit_text, "Omar Saleh");
        type(form, R.id.phone_number_edit_text, "507654321");
        type(form, R.id.new_password_text_input_edit_text, "omar123");
        type(form, R.id.retype_password_text_input_edit_text, "omar123");
        form.findViewById(R.id.terms_conditions_checkbox).performClick();
        click(form, R.id.registration_parent_screen_submit_button);
        assertEquals(form.getString(R.string.incorrect_email_format), error(form, R.id.email_text_input_layout));

        type(form, R.id.email_text_input_edit_text, "omar.s@example.com");
        click(form, R.id.registration_parent_screen_submit_button);
        // The success dialog's message is read only to get past the reply before the requests are
        // counted.
        dialogMessage();
        // Exactly one sign-up POST: the first submit, with the bad email, sent none.
        assertEquals(1, servers.state.requests.stream().filter("POST /api/v1/sign-up"::equals).count());
    }

    /** Types into the school search and taps the suggestion with that title. */
    private static void pickSchool(ParentRegistrationActivity_ form, String typed, String title) {
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.search_text_input_edit_text);
        search.requestFocus();
        // The window manager shows the window and gives it the focus, as the drop-down needs.
        Object window = search.getRootView().getParent();
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(window, "windowFocusChanged", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Idling 100 ms lets the visibility and focus changes run before the text is typed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        search.setText(typed);
        // mPopup is AutoCompleteTextView's private ListPopupWindow, read by reflection to reach
        // its list of suggestions.
        ListPopupWindow popup = ReflectionHelpers.getField(search, "mPopup");
        // Suggestions arrive asynchronously, so the wait ends only when the popup shows with at
        // least one row.
        waitFor(() -> search.isPopupShowing() && popup.getListView() != null && popup.getListView().getCount() > 0);
        ListView list = popup.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (title.equals(((APISearchSchoolModel) list.getItemAtPosition(i)).getTitle())) {
                // Clicks with a real row view from the adapter, as the list's click handler
                // expects; the pick must then clear the search text.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                assertEquals("", search.getText().toString());
                // The user looks at the tag before typing again (the completion's own search ends).
                long until = System.currentTimeMillis() + 500;
                waitFor(() -> System.currentTimeMillis() > until);
                return;
            }
        // Reached when no suggestion carries the title, for instance when the typed text matched
        // other schools.
        throw new AssertionError("no suggestion " + title);
    }
}
