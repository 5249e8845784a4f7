/*
 * Shows the running activity's card on the home screen: its name, image, elapsed time and safety
 * features, the play/pause and stop buttons, and a safety card that switches between a white
 * safety view and a red disconnected view. onCreateView takes a HomeViewModel and an
 * ActiveActivityListener from the parent fragment. It observes the duration, the selected activity
 * and the controller status as LiveData tied to the view lifecycle. Connection index and battery
 * level arrive through the ValueListener callbacks, which touch views only while one exists. The
 * SosController must be injected before onCreateView, since the status observer and the button
 * handlers use it without a null check.
 */
package app.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.account.viewmodels.HomeViewModel;
import app.activity.sos.ImageLoader;
import app.activity.sos.SosController;
import app.auth.ActivityState;
import app.callbacks.ValueListener;
import app.di.ComponentMarker;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;

@ComponentMarker
public class ActiveActivityFragment extends Fragment implements View.OnClickListener, ValueListener {
    /**
     * Package-private so that ActiveActivityFragmentInjector, in the same package, can assign it.
     */
    SosController controller;
    private TextView title;
    private View safetyView;
    private View disconnectView;
    private CardView card;
    private ActiveActivityListener listener;
    private ImageView image;

    /**
     * Connected look: a centred title, the safety text shown, the disconnect text hidden, and dark
     * text on a white card. It is skipped when detached, because the colours come from the
     * context's resources.
     */
    private void showSafetyState() {
        if (getContext() == null) {
            return;
        }
        title.setText(R.string.safety_features);
        title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        safetyView.setVisibility(View.VISIBLE);
        disconnectView.setVisibility(View.GONE);
        Resources res = getContext().getResources();
        title.setTextColor(res.getColor(R.color.text_very_dark_grey));
        card.setCardBackgroundColor(res.getColor(R.color.white));
    }

    /**
     * The disconnected counterpart of showSafetyState: a start-aligned white title on a red card,
     * with only the disconnect text visible.
     */
    private void showDisconnectedState() {
        if (getContext() == null) {
            return;
        }
        title.setText(R.string.device_disconnected);
        title.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
        safetyView.setVisibility(View.GONE);
        disconnectView.setVisibility(View.VISIBLE);
        Resources res = getContext().getResources();
        title.setTextColor(res.getColor(R.color.white));
        card.setCardBackgroundColor(res.getColor(R.color.brighter_red));
    }

    /**
     * Toggles the active activity state.
     */

    private void onPlayPauseClicked() {

        boolean isStopped = controller.isActive();

        controller.setRunning(isStopped, true);

    }

    private void onDetailsClicked() {
        if (listener != null) {
            listener.openDetails();
        }
    }

    private void onStopClicked() {
        controller.stopWithReason(0);
    }

    private void updatePlayPauseIcon(int state) {

        // The button is looked up on each call rather than cached, so nothing happens before the
        // view exists or after it is destroyed.
        if (getView() == null) {
            return;
        }

        ImageView play = (ImageView) getView().findViewById(R.id.homeActiveActivityButtonPlayPause);

        // State 2 shows the play drawable; every other state value shows pause.
        if (state == 2) {
            play.setImageResource(R.drawable.button_play);
        } else {
            play.setImageResource(R.drawable.button_pause);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home_active_activity, container, false);

        title = (TextView) v.findViewById(R.id.homeActiveActivitySafetyTitle);
        safetyView = v.findViewById(R.id.homeActiveActivitySafetyText);
        disconnectView = v.findViewById(R.id.homeActiveActivityDisconnectText);
        card = (CardView) v.findViewById(R.id.homeActiveActivitySafetyCard);
        image = (ImageView) v.findViewById(R.id.homeActiveActivityImage);

        // Both the view model and the listener are optional. If the parent is not a
        // HomeWrapperFragment, the duration and activity observers are never registered. If the
        // parent does not implement ActiveActivityListener, tapping the details card does nothing.
        HomeViewModel viewModel = null;
        Fragment parent = getParentFragment();

        if (parent instanceof HomeWrapperFragment) {
            viewModel = ((HomeWrapperFragment) parent).getViewModel();
        }

        if (parent instanceof ActiveActivityListener) {
            listener = (ActiveActivityListener) parent;
        }

        if (viewModel != null) {
            // Observers use the view lifecycle owner, so they stop when the view is destroyed and
            // only one is active for each created view.
            viewModel.getDurationText().observe(this.getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (getView() != null) {
                        TextView descriptorView = (TextView) getView().findViewById(R.id.homeActiveActivityTimeRunning);
                        descriptorView.setText(s);
                    }
                }
            });

            viewModel.getSelectedActivity().observe(this.getViewLifecycleOwner(), new Observer<Activity>() {
                @Override
                public void onChanged(Activity a) {
                    // A null activity leaves the card as it was.
                    if (a == null || getView() == null) {
                        return;
                    }
                    // This local title is the activity-name view; it hides the safety-card title
                    // field for the rest of the callback.
                    TextView title = (TextView) getView().findViewById(R.id.homeActiveActivityCardActivityName);
                    title.setText(a.getName());

                    if (getActivity() != null) {
                        ImageLoader.loadImage(image, a.getUri());
                    }

                    // A null auto check-in flag counts as disabled.
                    boolean autoCheckIn = a.getAutoCheckInEnabled() != null && a.getAutoCheckInEnabled();

                    TextView text = (TextView) getView().findViewById(R.id.homeActiveActivitySafetyAutoCheckInText);
                    text.setText(autoCheckIn ? R.string.auto_check_in_active : R.string.auto_check_in_inactive);

                    text = (TextView) getView().findViewById(R.id.homeActiveActivitySafetyMotionText);
                    text.setText(a.getMoveDetectionEnabled() ? R.string.motion_detect_active : R.string.motion_detect_inactive);

                    text = (TextView) getView().findViewById(R.id.homeActiveActivitySafetyFallText);
                    text.setText(a.getFallDetectionEnabled() ? R.string.fall_detect_active : R.string.fall_detect_inactive);

                }
            });

        }

        // Needs the controller to be injected already; each status change passes its state number
        // to updatePlayPauseIcon.
        controller.getStatusLiveData().observe(getViewLifecycleOwner(), new Observer<ActivityState>() {
            @Override
            public void onChanged(ActivityState activityState) {
                int state = activityState.getState();
                updatePlayPauseIcon(state);
            }
        });

        //On clicks
        v.findViewById(R.id.homeProtectDetailsCard).setOnClickListener(this);
        // All three clickable views share this fragment as their listener, and onClick routes each
        // tap by view id.
        v.findViewById(R.id.homeActiveActivityButtonPlayPause).setOnClickListener(this);
        v.findViewById(R.id.homeActiveActivityButtonStop).setOnClickListener(this);

        return v;
    }

    @Override
    public void onValueChanged(Integer level) {

        if (getView() == null) {
            return;
        }

        // The level is passed on as received, including null, which StatusTextHelper shows as a
        // dash.
        TextView text = (TextView) getView().findViewById(R.id.homeProtectDetailsBatteryLevel);
        StatusTextHelper.setBatteryText(text, level);
    }

    @Override
    public void onIndexChanged(int index) {

        final int STATE_CHARGING = 4;

        if (getView() == null) {
            return;
        }

        // The charging state only changes the text, not the card state
        int shownIndex = index;
        // Example: index 0 while the listener reports charging writes the charging text, yet the
        // switch below still uses 0 and shows the white safety card.
        if (listener != null && listener.isCharging()) {
            shownIndex = STATE_CHARGING;
        }

        TextView text = (TextView) getView().findViewById(R.id.homeProtectDetailsConnection);
        StatusTextHelper.setConnectionText(text, shownIndex);

        // Only indexes 0 and 3 change the card; 1, 2 and any other value leave the previous look
        // in place.
        switch (index) {
            case 0: // connected
                showSafetyState();
                break;
            case 3: // disconnected
                showDisconnectedState();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent, when present, is cast to HomeWrapperFragment without a type check, so this
        // fragment must be hosted inside one.
        if (getParentFragment() != null) {
            ((HomeWrapperFragment) getParentFragment()).refreshStatus();
        }
    }

    /**
     * Handles presses on the play / pause and stop buttons and on the details card.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeActiveActivityButtonPlayPause:
                onPlayPauseClicked();
                break;
            case R.id.homeActiveActivityButtonStop:
                onStopClicked();
                break;
            case R.id.homeProtectDetailsCard:
                onDetailsClicked();
                break;
        }

    }

    /**
     * Implemented by the parent fragment. openDetails handles a tap on the details card, and
     * isCharging decides whether the connection text uses the charging wording.
     */
    public interface ActiveActivityListener {
        void openDetails();

        boolean isCharging();
    }
}
