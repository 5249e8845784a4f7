/*
 * Swaps the home screen's inner fragment between HomeFragment and ActiveActivityFragment according
 * to the view model's selected activity. It also keeps the user header's name and avatar in step
 * with the profile summary. onCreate builds the view model from the injected factory, and
 * onCreateView registers both observers on the view lifecycle. Each new inner fragment is passed
 * to setListener before the transaction that shows it is committed.
 */
package app.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import app.callbacks.ValueListener;
import app.callbacks.ViewModelHolder;
import app.di.ComponentMarker;
import app.auth.UserProfile;
import app.activity.sos.SosController;
import app.account.viewmodels.HomeViewModel;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.utils.UserHeader;

/**
 * A wrapper for the home screen to display one of two internal fragments:
 * {@link HomeFragment} or {@link ActiveActivityFragment}
 */
@ComponentMarker
public class HomeWrapperFragment extends HomeFlowFragment implements ViewModelHolder<HomeViewModel>, ActiveActivityFragment.ActiveActivityListener {

    private HomeViewModel viewModel;

    /**
     * Package-private so HomeWrapperFragmentInjector can assign it before onCreate.
     */
    ViewModelProvider.Factory viewModelFactory;

    /**
     * True when we're displaying the active activity. False otherwise.
     */
    private boolean isInnerFragmentShown = false;

    SosController dependency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_wrapper, container, false);

        // Display the correct inner fragment depending on whether the user has an active activity or not.
        viewModel.getSelectedActivity().observe(getViewLifecycleOwner(), new Observer<Activity>() {
            @Override
            public void onChanged(Activity activity) {

                Fragment fragment;
                ValueListener l;

                FragmentTransaction tFragment = getChildFragmentManager().beginTransaction();

                // Trace: an activity arrives while home is shown, so ActiveActivityFragment
                // replaces it and the flag becomes true. A second non-null value reaches the last
                // branch and returns without committing. A null value always installs a fresh
                // HomeFragment, even if one is already shown.
                if (activity != null && !isInnerFragmentShown) {
                    isInnerFragmentShown = true;
                    ActiveActivityFragment frag = new ActiveActivityFragment();
                    fragment = frag;
                    l = frag;
                } else if (activity == null) {
                    isInnerFragmentShown = false;
                    HomeFragment frag = new HomeFragment();
                    fragment = frag;
                    l = frag;
                } else {
                    return;
                }

                // The new inner fragment is registered as the ValueListener before it is
                // committed.
                setListener(l);
                tFragment.replace(R.id.homeWrapperInnerFragment, fragment);
                tFragment.commit();
            }
        });

        // Observe changes in the user's summary, which includes name and avatar.
        viewModel.getSummary().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile summary) {

                // The name is the first and last name joined by one space.
                final String name = summary.getFirstName() + " " + summary.getLastName();
                // Update the user avatar and name
                if (getView() != null) {
                    UserHeader header = getView().findViewById(R.id.userHeader);
                    // With no avatar URI the header keeps whatever image it already shows, and
                    // only the name changes.
                    if (summary.getAvatarUri() != null) {
                        header.setAvatarImage(Uri.parse(summary.getAvatarUri()));
                    }
                    header.setName(name);
                }
            }
        });
        setFlowMode(3);
        // setExpanded(false) is called only when an activity is attached; openDetails later
        // expands the view.
        if (getActivity() != null) {
            setExpanded(false);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeViewModel.class);
    }

    @Override
    public HomeViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean isCharging() {
        // Delegates to bluetoothConnector, which this class inherits rather than declares.
        return bluetoothConnector.isLevelHigh();
    }

    @Override
    public void openDetails() {
        setExpanded(true);
    }
}
