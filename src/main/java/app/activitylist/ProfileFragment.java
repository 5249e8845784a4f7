/*
 * Shows the user's profile as a header with name and avatar above a two-page pager of personal
 * details and contacts. A MembershipViewModel, built in onAttach from the injected factory,
 * supplies profile LiveData and reports whether a session is active. Each profile update rewrites
 * the header's name, and its avatar when a uri is present. Tapping the avatar on the first tab
 * with no active session opens the avatar edit screen. Leaving the first tab stops the avatar
 * animation, and reselecting it restarts the animation under the same session check.
 */
package app.activitylist;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.account.viewmodels.MembershipViewModel;
import app.auth.UserProfile;
import app.callbacks.ViewModelHolder;
import app.di.ComponentMarker;
import app.profile.ui.ContactListFragment;
import app.profile.ui.ProfileWrapperFragment;
import app.signup.SignupAvatarFragment;

import tended.tended.R;
import tended.tended.utils.CustomTabLayout;
import tended.tended.utils.EditLauncher;
import tended.tended.utils.UserHeader;

@ComponentMarker
public class ProfileFragment extends Fragment implements ViewModelHolder<MembershipViewModel> {
	/**
	 * Package-private so ProfileFragmentInjector can assign it; onAttach reads it, so it must be
	 * set before the fragment attaches.
	 */
	ViewModelProvider.Factory viewModelFactory;

	private UserHeader userHeader;
	private MembershipViewModel viewModel;

	public ProfileFragment() {}

	/**
	 * Starts the edit flow at SignupAvatarFragment; it does nothing once the fragment is detached,
	 * because the launcher needs the activity.
	 */
	private void openEditScreen() {
		if(getActivity() == null) return;

		EditLauncher.startEdit(SignupAvatarFragment.class, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		userHeader = v.findViewById(R.id.userHeader);
		final CustomTabLayout tabLayout = v.findViewById(R.id.profileViewPagerTabLayout);

		userHeader.setImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// viewModel is already set here because onAttach runs before onCreateView; the
				// edit screen opens only from the first tab and only without an active session.
				if(tabLayout.getSelectedTabPosition() == 0 && !viewModel.hasActiveSession())
					openEditScreen();
			}
		});

		// Bound to the view lifecycle, so updates stop when the view is destroyed and a recreated
		// view does not collect duplicate observers.
		viewModel.getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
			@Override
			public void onChanged(UserProfile userProfile) {
				// Joins the parts with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
				String name = userProfile.getFirstName()+ " " + userProfile.getLastName();

				if(getView() != null) {
					// Looks the header up on the current view each time, so updates only reach a
					// view that still exists.
					UserHeader hdr = getView().findViewById(R.id.userHeader);

					// Without an avatar uri the avatar is left as it was; only the name is
					// refreshed.
					if(userProfile.getAvatarUri() != null)
						hdr.setAvatarImage(Uri.parse(userProfile.getAvatarUri()));
					hdr.setName(name);
				}
			}
		});

		// Uses the child fragment manager so the page fragments belong to this fragment.
		ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		ViewPager viewPager = v.findViewById(R.id.profileViewPager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if(tab.getPosition() == 0)
					userHeader.setAvatarAnimation(false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if(tab.getPosition() == 0 && !viewModel.hasActiveSession())
					userHeader.setAvatarAnimation(true);
			}
		});

		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The view model is scoped to this fragment and is created through the injected factory.
		viewModel = ViewModelProviders.of(this, viewModelFactory).get(MembershipViewModel.class);
	}

	@Override public MembershipViewModel getViewModel() { return viewModel; }

	/**
	 * Serves exactly two pages: position 0 is the personal page and position 1 is the contacts
	 * list; getCount and both switches must stay in step.
	 */
	private class ProfilePagerAdapter extends FragmentPagerAdapter {
		ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.personal);
				case 1:
					return getString(R.string.contacts);
				default:
					// Positions outside 0 and 1 fall back to the base adapter's title.
					return super.getPageTitle(position);
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new ProfileWrapperFragment();
				case 1:
					return new ContactListFragment();
				default:
					return null;
			}
		}
	}
}
