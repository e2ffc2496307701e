/*
 * Lets the user edit two stored settings, a notify-distance interval chosen in a spinner and an
 * on/off notification switch, and save them from a Done menu item. Any change to either control
 * invalidates the options menu. onCreateOptionsMenu then shows Done only when the presenter
 * reports that the distance or the notify flag differs from what it holds. Saving goes through the
 * presenter, whether it starts from Done or from the prompt raised when the drawer opens with
 * unsaved changes; declining that prompt reloads the stored values. The stored values are read
 * into the controls from a DataManager at the end of init, after the presenter is created.
 */
package com.dralaza.ourschoolbus.presentation.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.presentation.adapters.SettingsSpinnerAdapter;
import com.dralaza.ourschoolbus.presentation.presenters.SettingsFragmentPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.ISettingsFragmentPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.ISettingsFragment;
import com.dralaza.ourschoolbus.utils.InformationDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Implements common action see {@link SettingsFragmentPresenterImpl}
 * Show alert dialog when drawer content opened.
 */


@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends Fragment implements ISettingsFragment, IDrawerListener {

    private SettingsSpinnerAdapter adapter;
    private ISettingsFragmentPresenter presenter;
    private IMainMapActivityPresenter activityPresenter;
    /**
     * Kept from onCreateOptionsMenu so setSettingSuccess and the drawer check can reach the Done
     * item. It is null until the menu is first created.
     */
    private Menu menu;
    /**
     * Holds the last prompt built, so a second prompt is not shown while one is already visible.
     */
    private Dialog alertDialog;

    @ViewById(R.id.fragment_settings_spinner)
    protected Spinner spinner;

    @ViewById(R.id.root_main_layout)
    protected LinearLayout rootLayout;

    @ViewById(R.id.setting_screen_progress_bar)
    protected ProgressBar progressBar;

    @ViewById(R.id.settings_notify_switch_button)
    protected Switch notifySwitch;

    @AfterViews
    void init() {
        // Without this call, the fragment's onCreateOptionsMenu, which adds the Done item, is
        // never invoked.
        setHasOptionsMenu(true);

        adapter = new SettingsSpinnerAdapter(getActivity());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilding the menu re-runs onCreateOptionsMenu, which recomputes whether Done
                // is shown.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        notifySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            getActivity().invalidateOptionsMenu();
            // The switch label follows its checked state.
            changetSwitchButtonText(isChecked);
        });

        presenter = new SettingsFragmentPresenterImpl();
        presenter.init(this);
        // Runs last so the listeners and the presenter already exist when the stored values are
        // applied. Setting the switch fires its listener only if the stored state differs from the
        // current one.
        setupSyncSettings();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, so it is null when the fragment is not attached. The
        // DataManager and the dialog builder both use it.
        return getActivity();
    }

    @Override
    public IMainMapActivityPresenter getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void setSpinnerData(List<Integer> intervals) {
        adapter.setData(intervals);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done_menu, menu);
        MenuItem item = menu.findItem(R.id.action_done);
        this.menu = menu;
        // The switch is passed as 1 for on and 0 for off, the same encoding used when saving and
        // for the stored notify setting.
        item.setVisible(presenter.isNotifyDistanceChanged(spinner.getSelectedItemPosition()) || presenter.isNotifyChanged(notifySwitch.isChecked() ? 1 : 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Follows the same save steps as the Yes button of the drawer prompt. The menu is then
            // rebuilt so Done reflects the presenter's new state.
            presenter.handleDistanceItemSelect(spinner.getSelectedItemPosition());
            presenter.saveSettings(presenter.getDistance(spinner.getSelectedItemPosition()), (notifySwitch.isChecked() ? 1 : 0));
            getActivity().invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayItemAtPosition(Integer position){
        spinner.setSelection(position);
    }

    @Override
    public void setSettingSuccess() {
        // Hides Done directly, relying on menu having been set by onCreateOptionsMenu.
        menu.findItem(R.id.action_done).setVisible(false);
    }

    @Override
    public void showProgress() {
        rootLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        rootLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Fragment setActivityPresenter(IMainMapActivityPresenter activityPresenter) {
        this.activityPresenter = activityPresenter;
        // Registers this fragment with the activity presenter so it receives getDrawerState calls.
        this.activityPresenter.setDrawerListener(this);
        return this;
    }

    @Override
    public void showInfoDialog(String title, String message) {
        InformationDialogFragment_.builder()
                .titleText(title)
                .messageText(message)
                .positiveButtonText(getString(R.string.ok_text))
                .build()
                .show(getActivity().getSupportFragmentManager(), "info_dialog");
    }

    void setupSyncSettings() {
        DataManager dataManager = new DataManager(getContext());
        // A stored notify value of 1 turns the switch on, and any other value turns it off. The
        // stored distance is cast to int before it is matched against the adapter's item ids.
        notifySwitch.setChecked(dataManager.getNotifySettings() == 1);
        selectSpinnerItemByValue(spinner, (int) dataManager.getBusArrivingNotifyDistance());
    }

    private void changetSwitchButtonText(boolean isChecked) {
        notifySwitch.setText(isChecked ? R.string.notification_text : R.string.not_notification_text);
    }

    /**
     * Selects the first position whose item id equals value; for example, ids 100, 300, 500 with
     * value 300 select position 1. If nothing matches, including when the adapter is empty, the
     * selection is left as it was.
     */
    private void selectSpinnerItemByValue(Spinner spnr, int value) {
        SettingsSpinnerAdapter adapter = (SettingsSpinnerAdapter) spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItemId(position) == value) {
                spnr.setSelection(position);
                return;
            }
        }
    }

    private void showInformationDialog(String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        // A new dialog is built and shown only when none exists or the previous one is no longer
        // showing. As a result, repeated drawer events show at most one prompt at a time.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = getAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveCallback, negativeCallback);
            alertDialog.show();
        }
    }

    public Dialog getAlertDialog(String title, String message, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        builder.setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText, negativeCallback);

        builder.setPositiveButton(positiveButtonText, positiveCallback);

        return builder.create();
    }

    @Override
    public void getDrawerState(boolean isOpened) {
        // Skips the check when the menu has not been created yet or lacks the Done item.
        if (menu != null && menu.findItem(R.id.action_done) != null) {
            // Prompts only when the drawer opens while Done is visible, meaning the controls hold
            // changes that have not been saved.
            if (isOpened && menu.findItem(R.id.action_done).isVisible()) {
                showInformationDialog(
                        "",
                        getString(R.string.save_changes_text),
                        getString(R.string.yes),
                        getString(R.string.no),
                        (dialog, which) -> {
                            presenter.handleDistanceItemSelect(spinner.getSelectedItemPosition());
                            presenter.saveSettings(presenter.getDistance(spinner.getSelectedItemPosition()), (notifySwitch.isChecked() ? 1 : 0));
                            getActivity().invalidateOptionsMenu();
                        },

                        (dialog, which) -> {
                            // Declining hides Done, reloads the stored values into the controls,
                            // and asks the presenter to reset its distance to the stored default.
                            menu.findItem(R.id.action_done).setVisible(false);
                            setupSyncSettings();
                            presenter.setDefaultSettingDistance();
                            dialog.dismiss();
                        });
            }
        }
    }
}
