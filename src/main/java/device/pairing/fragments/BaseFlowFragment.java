/*
 * Keeps a local broadcast receiver registered while a flow step is shown and removes it when the
 * step is hidden. Each permission-change broadcast calls onPermissionsChanged, which by default
 * sends the flow to screen 0 and which subclasses override.
 */
package device.pairing.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.flow.FlowFragment;
import support.broadcast.local.LocalBroadcasts;

abstract class BaseFlowFragment extends FlowFragment {
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPermissionsChanged();
        }
    };

    private boolean isReceiverRegistered = false;

    @Override
    public void onFlowHidden() {
        super.onFlowHidden();
        // The flag keeps the receiver from being unregistered when onFlowShown never registered
        // it.
        if (getContext() == null || !isReceiverRegistered) {
            return;
        }
        LocalBroadcasts.getInstance(getContext()).unregisterReceiver(permissionReceiver);
        isReceiverRegistered = false;
    }

    @Override
    public void onFlowShown() {
        super.onFlowShown();
        // Without a context nothing is registered and isReceiverRegistered stays false, so
        // onFlowHidden skips the unregister.
        if (getContext() == null) {
            return;
        }

        LocalBroadcasts.getInstance(getContext())
                .registerReceiver(permissionReceiver, new IntentFilter("tended.tended.permission_change"));
        isReceiverRegistered = true;
    }

    /**
     * Does nothing when no flow listener is attached yet.
     */
    void onPermissionsChanged() {
        if (flowListener != null) {
            flowListener.goToScreen(0);
        }
    }
}
