/*
 * Lets the user scan for nearby beacons and pick one, returning that beacon's identifiers to the
 * calling activity as its result. Once the views are bound, init creates the presenter, attaches
 * the list adapter with this activity as its click listener, and shows an instruction dialog whose
 * OK button starts the scan. The presenter reports back through showProgress, hideProgress and
 * setScanResult, which fills the list and reveals the refresh menu item. Leaving by back or home
 * unregisters the Bluetooth receiver and stops scanning, and onDestroy also stops scanning.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.beacons.BeaconWrapper;
import com.dralaza.ourschoolbus.presentation.adapters.NearestBeaconsListAdapter;
import com.dralaza.ourschoolbus.presentation.adapters.OnBeaconItemClickListener;
import com.dralaza.ourschoolbus.presentation.presenters.ScanNearestBeaconsActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IScanNearestBeaconsActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IScanNearestBeaconsActivity;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity(R.layout.activity_scan_nearest_beacon)
public class ScanNearestBeaconsActivity extends BaseActivity implements IScanNearestBeaconsActivity, OnBeaconItemClickListener{

    @ViewById(R.id.root_main_layout)
    LinearLayout mainLayout;

    @ViewById(R.id.scan_nearest_beacon_progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.scan_beacons_result_list)
    RecyclerView beaconsListView;

    @ViewById(R.id.children_in_range_empty_text_view)
    TextView emptyChildrenRangeTextView;

    private NearestBeaconsListAdapter adapter;
    /**
     * Options menu handed to onCreateOptionsMenu, kept so the refresh item can be toggled later;
     * it is null until that callback runs, and setScanResult depends on it being set.
     */
    private Menu menu;

    private IScanNearestBeaconsActivityPresenter presenter;
    @AfterViews
    void init(){
        // The presenter gets this activity as its view and must exist before any menu, back or
        // dialog action reaches it.
        presenter = new ScanNearestBeaconsActivityPresenterImpl();
        presenter.init(this);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.scan_beacon_in_range_text);

        adapter = new NearestBeaconsListAdapter(this);

        beaconsListView.setAdapter(adapter);

        // Row taps come back to onItemClick through this listener.
        adapter.setOnItemClickListener(this);

        LinearLayoutManager beaconsLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        beaconsListView.setLayoutManager(beaconsLinearLayoutManager);

        // Scanning is not started here; it begins only when the user presses OK in the instruction
        // dialog.
        showInstructionDialog();
    }

    @Override
    public void showProgress() {
        // Progress and content are swapped so only one of them is visible at a time.
        mainLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Scanning is stopped before the superclass teardown so it does not outlive the activity.
        presenter.stopScanning();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        this.menu = menu;
        // Refresh and the empty-list text stay hidden until the first scan result arrives.
        menu.findItem(R.id.action_refresh).setVisible(false);
        emptyChildrenRangeTextView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Home does the same cleanup as back: unregister the receiver, stop scanning, then
                // finish.
                presenter.unregisterBluetoothReceiver();
                presenter.stopScanning();
                finish();
            }break;
            case R.id.action_refresh: {
                // Refresh and the empty text are hidden again for the new scan; setScanResult
                // shows them once results arrive.
                menu.findItem(R.id.action_refresh).setVisible(false);
                emptyChildrenRangeTextView.setVisibility(View.GONE);
                presenter.startScanning();
            } break;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called; cleanup and finish replace the default back handling.
        presenter.unregisterBluetoothReceiver();
        presenter.stopScanning();
        finish();
    }

    @Override
    public void setScanResult(List<BeaconWrapper> result) {
        adapter.updateData(result);
        menu.findItem(R.id.action_refresh).setVisible(true);
        // The empty text is only ever shown here, never hidden, so a non-empty result relies on
        // the refresh path having hidden it beforehand.
        if (result.isEmpty()){
            emptyChildrenRangeTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(BeaconWrapper beaconElement) {
        Intent intent = new Intent();
        // The chosen beacon's UUID, major and minor travel back in the result intent under the
        // keys "uuid", "major" and "minor".
        intent.putExtra("uuid", beaconElement.UUID);
        intent.putExtra("major", beaconElement.major);
        intent.putExtra("minor", beaconElement.minor);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    public void showInstructionDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.attention_text)
                .setMessage(R.string.beacon_rtfm_text)
                .setPositiveButton(R.string.ok_text, (dialogInterface, which) -> {
                    // OK is the dialog's only button; if the dialog is dismissed another way, no
                    // scan starts until refresh is used.
                    presenter.startScanning();
                }).create();
        dialog.show();
    }

}
