/*
 * Hosts the main screens behind a bottom navigation bar, swapping one fragment into
 * fragment_layout at a time with no back stack. onHomeScreen, set by showFragment, decides whether
 * back closes the activity or returns to the home tab. A fragment implementing ReadinessCheck can
 * hold back until it is ready. The activity also watches the SOS session: a status change that
 * finds a resumable but disconnected session opens DeviceDisconnectedActivity, and a matching
 * result from that screen resumes SOS. Signup errors passed in the starting intent are shown only
 * on first creation.
 */
package tended.tended.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import app.di.ComponentMarker;
import app.callbacks.ReadinessCheck;
import app.activity.sos.ServiceController;
import app.activity.sos.SosController;
import app.auth.ActivityState;
import app.home.HomeWrapperFragment;
import app.activitylist.ActivityListFlowFragment;
import app.activitylist.ProfileFragment;
import app.settings.SettingsViewPagerFragment;

import app.logging.CrashReporter;

import tended.tended.R;
import tended.tended.bluetooth.DfuService;

import uk.co.jalvibex.dfu.DfuOrchestrator;

@ComponentMarker
public class MasterActivity extends BaseActivity2 {
    private BottomNavigationView bottomNavigation;
    /**
     * True while the home fragment is shown; it is recomputed from the current fragment after
     * recreation.
     */
    private boolean onHomeScreen = false;

    SosController userSession;

    ServiceController loginStatusProvider;

    /**
     * Replaces the current fragment without adding it to the back stack, so back handling is left
     * to navigateBack. isRoot marks the home screen: it checks the first navigation item and hides
     * the home button and back arrow, while any other screen shows them.
     */
    private <T extends Fragment> void showFragment(Class<T> fragment, boolean isRoot) {
        try {
            Fragment instance = fragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_layout, instance);
            transaction.commit();

            onHomeScreen = isRoot;
            if (isRoot) {
                bottomNavigation.getMenu().getItem(0).setChecked(true);
                setHomeEnabled(false);
                setBackArrowEnabled(false);
                return;
            }
            setHomeEnabled(true);
            setBackArrowEnabled(true);
        } catch (InstantiationException | IllegalAccessException e) {
            CrashReporter.error(new RuntimeException("Exception when trying to instantiate new fragment class", e));
        }
    }

    private void showErrorDialog(int messageResId) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(R.string.oops)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, null).create();

        errorDialog.show();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * From home, back closes the activity. From another tab it goes to home, unless the current
     * fragment is a ReadinessCheck that reports not ready, in which case the press is ignored.
     */
    private void navigateBack() {
        if (onHomeScreen) {
            finish();
            return;
        }

        if(getCurrentFragment() instanceof ReadinessCheck) {
            if(!((ReadinessCheck)getCurrentFragment()).isReady()) {
                return;
            }
        }

        showHomeTab();
    }

    private void openDeviceDisconnected() {
        Intent intent = new Intent(this, DeviceDisconnectedActivity.class);
        // Request code 30 is checked in onActivityResult.
        startActivityForResult(intent, 30);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // close activity if an update is in progress
        if (DfuOrchestrator.isServiceActive()) {
            // Launches the activities from DfuService's notification builder and closes this
            // screen, so none of the rest of onCreate runs.
            DfuService.createNotificationBuilder(this).startActivities();
            finish();
            return;
        }

        setContentView(R.layout.activity_master);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.main_menu_action_home:
                        showFragment(HomeWrapperFragment.class, true);
                        return true;
                    case R.id.main_menu_action_activities:
                        showFragment(ActivityListFlowFragment.class, false);
                        return true;
                    case R.id.main_menu_action_profile:
                        showFragment(ProfileFragment.class, false);
                        return true;
                    case R.id.main_menu_action_settings:
                        showFragment(SettingsViewPagerFragment.class, false);
                        return true;
                }
                // Unknown item IDs also return true, which marks them as selected without changing
                // the fragment.
                return true;
            }
        });

        if (savedInstanceState == null) {
            showFragment(HomeWrapperFragment.class, true);
        } else {
            // After recreation the fragment manager has restored the fragment, so home state is
            // read back from it instead of being reset.
            onHomeScreen = getCurrentFragment() instanceof HomeWrapperFragment;
        }

        // broadcast the emergency state if one is active
        if (userSession.isSosMode()) {
            // Sent through the local broadcast manager, so only receivers in this app learn of an
            // SOS already active at start.
            Intent intent = new Intent("emergency_broadcast");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        userSession.getStatusLiveData().observe(this, new Observer<ActivityState>() {
            @Override
            public void onChanged(ActivityState activityState) {
                // Runs on every state change. The disconnected screen opens only when the session
                // can resume but is not connected, and activateSos follows each opening.
                if (userSession.canResume() && !userSession.isConnected()) {
                    openDeviceDisconnected();
                    userSession.activateSos();
                }
            }
        });

        // Errors are shown only on first creation; on recreation savedInstanceState is non-null
        // and the dialog is not repeated.
        if (getIntent().getIntegerArrayListExtra("signup_extras") != null) {
            if (savedInstanceState == null) {

                ArrayList<Integer> errorList = new ArrayList<>(
                        getIntent().getIntegerArrayListExtra("signup_extras"));
                if (!errorList.isEmpty()) showSignupErrors(errorList);
            }
        }

        setupToolbar(R.id.master_toolbar);
        setBackArrowEnabled(false);
    }


    /**
     * More than one code gives a single combined message. A single code 0 or 1 picks a specific
     * message, and any other single code shows nothing. For example, [1] shows the avatar error
     * and [0, 5] the combined one.
     */
    public void showSignupErrors(ArrayList<Integer> errorList) {
        if (errorList == null || errorList.isEmpty()) {
            return;
        }

        int errorCode;
        if (errorList.size() > 1) errorCode = R.string.error_signup_multiple_issues;
        else {
            switch (errorList.get(0)) {
                case 0:
                    errorCode = R.string.error_signup_contact;
                    break;
                case 1:
                    errorCode = R.string.error_signup_avatar;
                    break;
                default:
                    return;
            }
        }

        showErrorDialog(errorCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 32 from the disconnected screen resumes SOS; other results leave the
        // session as it is.
        if (requestCode == 30
                && resultCode == 32) {

            userSession.resumeSos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops signup_extras from the outgoing state, if present, before the superclass saves it.
        if (outState.getIntegerArrayList("signup_extras") != null)
            outState.remove("signup_extras");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }


    /**
     * Opens LoginActivity on the first value the stopped LiveData emits, then stops observing.
     * NEW_TASK with CLEAR_TASK empties the current task, so the login screen becomes its only
     * activity.
     */
    public void redirectIfLoggedOut() {
        LiveData<Boolean> loggedOutLiveData = loginStatusProvider.observeStopped();
        loggedOutLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean stopped) {
                loggedOutLiveData.removeObserver(this);
                Intent intent = new Intent(MasterActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * 0 shows the toolbar and any other value hides it; with no toolbar controller nothing
     * happens.
     */
    public void setToolbarState(int contentScrollState) {
        if(getToolbarController()==null) return;

        if(contentScrollState == 0) getToolbarController().show();
        else getToolbarController().hide();
    }

    public void showActivitiesTab(){
        showFragment(ActivityListFlowFragment.class, false);
        // Selecting the item as well keeps the navigation bar in step with the shown fragment.
        bottomNavigation.setSelectedItemId(R.id.main_menu_action_activities);
    }

    public void showHomeTab(){
        // Goes through the root path of showFragment, so the home item, home button and back arrow
        // are reset together.
        showFragment(HomeWrapperFragment.class, true);
    }
}
