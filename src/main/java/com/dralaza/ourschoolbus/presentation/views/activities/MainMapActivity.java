/*
 * Hosts the main screen: a navigation drawer beside a frame whose fragment the presenter chooses.
 * The activity also handles push extras, results from the location settings screen and route
 * selection. init builds the drawer, swapping in the driver menu for the driver role, then creates
 * the presenter and asks it to check permissions. From then on the presenter drives the view
 * through the IMainMapActivity callbacks such as setFragment, setTitleActionBar and hideItem.
 * Logout clears the local repositories and stored data before returning to login, and destroying
 * the activity stops the location and beacon services.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.domain.model.UserModel;
import com.dralaza.ourschoolbus.presentation.model.Bus;
import com.dralaza.ourschoolbus.presentation.presenters.MainMapActivityPresenterImpl;
import com.dralaza.ourschoolbus.presentation.presenters.interfaces.IMainMapActivityPresenter;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IMainMapActivity;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.services.beacons.ScanBeaconService_;
import com.dralaza.ourschoolbus.services.location.MainLocationService_;
import com.dralaza.ourschoolbus.utils.NetworkUtils;
import com.dralaza.ourschoolbus.utils.helper.SynchronizationEventHelper;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import io.nlopez.smartlocation.SmartLocation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main_map)
public class MainMapActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, IMainMapActivity, IInformationDialogFragmentCallBack {
    private static final String TAG = MainMapActivity.class.getSimpleName();

    public static final String EXTRA_DRIVER_NOTIFY = "DRIVER_ARRIVE_NOTIFY";
    public static final String EXTRA_PARENT_NOTIFY = "PARENT_ARRIVE_NOTIFY";
    public static final String EXTRA_NOTIFY_DESCRIPTION = "NOTIFY_TEXT";

    private static final int PERMISSION_REQUEST_FLAG = 212;

    @ViewById(R.id.drawer_layout)
    DrawerLayout drawer;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.nav_view)
    NavigationView navigationView;
    private IMainMapActivityPresenter presenter;

    @Extra
    public String driverPhone;
    @Extra
    public String driverMessage;

    @Extra
    public String studentCode;
    @Extra
    public String studentName;

    @AfterViews
    void init() {
        Log.e(TAG, "init: ?????");
        // The driver role replaces the default drawer menu before the listener is attached, so
        // every item id later passed to findItem must exist in whichever menu is loaded.
        if ("driver".equals(new DataManager(this).getUserRole())) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_driver_drawer);
        }

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // Reports true on every state change, whatever newState is. presenter is assigned
                // later in init, so it exists before the user can touch the drawer.
                presenter.drawerState(true);
                super.onDrawerStateChanged(newState);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The presenter must exist before onNewIntent and onResume run, since both call it.
        // @AfterViews runs during creation, ahead of onResume.
        presenter = new MainMapActivityPresenterImpl();
        presenter.init(this);
        presenter.checkPermissions();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            onNewIntent(getIntent()); // the bundle, and the prompts a push's fields ask for (through login)
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.gpsEnableDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // setIntent lets the generated subclass re-inject the @Extra fields from this intent,
            // so the checks below read this push's values rather than the launching intent's.
            setIntent(intent);

            Bundle bundle = intent.getExtras();
            presenter.handleNotificationBundle(bundle);

            // Both student values must be non-empty to open the add-child screen, and both driver
            // values to open the student-in-bus dialog. A single intent can open both.
            if (studentCode != null && !TextUtils.isEmpty(studentCode) && studentName != null && !TextUtils.isEmpty(studentName)) {
                AddChildActivity_.intent(this)
                        .studentCode(studentCode)
                        .studentName(studentName).start();
            }
            if (driverPhone != null && !driverPhone.isEmpty() && driverMessage != null && !driverMessage.isEmpty()) {
                StudentInBusDialogActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .driverPhone(driverPhone)
                        .message(driverMessage).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        // Both services are stopped with the application context whenever this activity is
        // destroyed, including after the finish in logout.
        MainLocationService_.intent(getApplication()).stop();
        ScanBeaconService_.intent(getApplication()).stop();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When no drawer view is found, the back press does nothing. Otherwise an open drawer
        // closes first, and only a closed drawer lets back leave the activity.
        if (drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so returning true leaves the toolbar with no option items.
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        presenter.onNavigationItemSelected(item);
        // The drawer is closed after the presenter handles the item, so it does not stay open over
        // the fragment the presenter swaps in. Returning true marks the item as selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @OnActivityResult(PERMISSION_REQUEST_FLAG)
    void onResult(int resultCode, Intent data) {
        // Runs on return from the location settings screen opened by startGpsMode; resultCode and
        // data are not read. When offline, the presenter is told whether location services are now
        // enabled. When online, event code 23 is posted on RxBus only if a stored bus exists and
        // its tracker mode is 1.
        if (!NetworkUtils.isOnline(this)) {
            if (SmartLocation.with(this).location().state().locationServicesEnabled()) {
                presenter.gpsIsEnabled(true);
            } else {
                presenter.gpsIsEnabled(false);
            }
        } else {
            if (new BusRepository().querySingle(null) != null && new BusRepository().querySingle(null).getBusTrackerMode() == 1) {
                RxBus.instanceOf().post(new BaseEvent<>(23));
            }
        }
    }

    /**
     * The route confirmed on the route details screen (through SelectRouteActivity): it becomes the
     * stored selection and, as after a login's sync, the phone then holds only its bus, the route
     * and the route's students; the map shows them.
     */
    @OnActivityResult(Constants.ROUTE_REQUEST_CODE)
    void onRouteSelected(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            DataManager dataManager = new DataManager(this);
            // RESULT_OK implies data carries the chosen Bus under BUS_EXTRA_KEY. The route id
            // falls back to -1 when the extra is absent.
            dataManager.setDriverSelectBus(((Bus) data.getSerializableExtra(Constants.BUS_EXTRA_KEY)).getId());
            dataManager.setDriverSelectedRoute(data.getIntExtra(Constants.ROUTE_ID_EXTRA_KEY, -1));
            // Stored routes are removed before the bus update is triggered. The map item is then
            // selected through the same path as a drawer tap, so the presenter shows the map and
            // the drawer closes.
            new RouteRepository().remove(null);
            SynchronizationEventHelper.busUpdate(this);
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_map));
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        // replace is used without addToBackStack, so back never returns to a previous fragment and
        // reaches onBackPressed instead.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_frame_layout, fragment)
                .commit();
    }

    @Override
    public void logout() {
        // Every repository and the DataManager store are cleared before login starts. finish then
        // removes this screen, so back from login does not return to the map, and it also triggers
        // the service shutdown in onDestroy.
        new StudentRepository().remove(null);
        new BusRepository().remove(null);
        new BusLocationRepository().remove(null);
        new UserRepository().remove(null);
        new SchoolsRepository().remove(null);
        new DriverRepository().remove(null);
        new RouteRepository().remove(null);
        new DataManager(this).clearData();
        LoginActivity_.intent(this).start();
        finish();
    }

    @Override
    public void setTitleActionBar(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showVersionDialog() {
    }

    @Override
    public void showInfoDialog(String title, String message, boolean isSuccess) {
        // isSuccess is not used here. The dialog gets only an OK button, the tag "info_dialog" and
        // this activity as its callback, whose button handlers do nothing.
        displayDialog(title, message, getString(R.string.ok_text), null, "info_dialog", this);
    }

    @Override
    public void positiveButtonClicked(String dialogTag) {
    }

    @Override
    public void negativeButtonClicked(String dialogTag) {

    }

    @Override
    public void displayDefaultItem(Fragment fragment, int itemId) {
        setFragment(fragment);
        // itemId must belong to the loaded menu, because findItem returns null otherwise. The same
        // holds for hideItem.
        navigationView.getMenu().findItem(itemId).setChecked(true);
    }

    @Override
    public void setUserProfileInfo(UserModel user) {
        // The name view is read from the first drawer header.
        TextView nameUser = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name_text_drawer_view);
        nameUser.setText(user.getName());
    }

    @Override
    public void startGpsMode() {
        // The result of the system location settings screen comes back to onResult through
        // PERMISSION_REQUEST_FLAG.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PERMISSION_REQUEST_FLAG);
    }

    @Override
    public void hideItem(int itemId) {
        navigationView.getMenu().findItem(itemId).setVisible(false);
    }
}
