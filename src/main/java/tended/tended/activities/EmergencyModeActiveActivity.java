/*
 * Shows the emergency-active screen while an SOS runs and returns to MasterActivity when it ends.
 * The status text switches to the contacts-alerted message at creation if SosController already
 * reports SOS mode. It also switches when an "emergency_request_sent" local broadcast arrives
 * while the screen is resumed. The screen is left through the deactivate button, which stops the
 * SOS, or when the controller's stop-reason LiveData reports 0. The isNavigating flag makes the
 * first of these win.
 */
package tended.tended.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import app.activity.sos.SosController;
import app.di.ComponentMarker;

import tended.tended.R;

@ComponentMarker
public class EmergencyModeActiveActivity extends AppCompatActivity {

    /**
     * Set once navigation starts; blocks a second MasterActivity launch and any stopSos call after
     * the screen is already leaving.
     */
    private boolean isNavigating = false;

    @Inject SosController emergencyManager;

    private BroadcastReceiver emergencyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEmergencyUpdate();
        }
    };

    /**
     * Can run more than once, from onCreate and from each broadcast; repeating it leaves the same
     * state.
     */
    private void onEmergencyUpdate() {
        // The backend has the emergency: the "contacting" line gives way to the confirmation.
        ((TextView) findViewById(R.id.emergencyScreenStatusText)).setText(R.string.emergency_contacts_alerted);
        findViewById(R.id.emergencyScreenContactingContacts).setVisibility(View.GONE);
    }

    private void navigateToMaster() {
        if (isNavigating) {
            return;
        }

        isNavigating = true;

        startActivity(new Intent(this, MasterActivity.class));
        finish();
    }

    /**
     * Stops the SOS with stopSos(true) before leaving; ignored once navigation has begun.
     */
    public void handleDeactivateButtonPress(View view) {
        if (isNavigating) {
            return;
        }

        emergencyManager.stopSos(true);
        navigateToMaster();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_mode_active);

        TextView messageView = findViewById(R.id.emergencyScreenStatusText);
        final TextView loadingView = findViewById(R.id.emergencyScreenContactingContacts);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_red));
        }

        // Shows the confirmation at once when SOS mode is already on, without waiting for a
        // broadcast.
        if (emergencyManager.isSosMode()) {
            onEmergencyUpdate();
        }

        // Observed for the activity's lifetime; only a stop reason of 0 navigates, and any other
        // reason leaves the screen showing.
        emergencyManager.getStopReasonLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sosStatus) {
                if (sosStatus == 0) {
                    navigateToMaster();
                }
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // A broadcast sent while paused is not received, because the receiver is registered only
        // between onResume and onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(emergencyReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(emergencyReceiver, new IntentFilter("emergency_request_sent"));
    }
}
