/*
 * Hosts a two-page ViewPager holding ProfileBasicFragment and ProfileHealthFragment, and passes
 * the view model down to them. The pages call getViewModel from their onAttach, and this wrapper
 * forwards the call to its own ProfileFragment parent, so the model comes down the chain from
 * ProfileFragment to the wrapper to each page. The pager uses the child fragment manager, which
 * makes getParentFragment() inside each page return this wrapper.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.viewmodels.MembershipViewModel;
import app.activitylist.ProfileFragment;
import app.callbacks.ViewModelHolder;
import tended.tended.R;

public class ProfileWrapperFragment extends Fragment implements ViewModelHolder<MembershipViewModel> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_profile_wrapper, container, false);

        ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
        ViewPager viewPager = rootView.findViewById(R.id.profileWrapperViewPager);
        viewPager.setAdapter(pagerAdapter);

        return rootView;
    }

    /**
     * Returns null when the wrapper is not nested in a ProfileFragment, and the pages then hold a
     * null view model.
     */
    @Override
    public MembershipViewModel getViewModel() {
        Fragment parent = getParentFragment();
        if (parent instanceof ProfileFragment) {
            return ((ProfileFragment) parent).getViewModel();
        }
        return null;
    }

    /**
     * Because this is a FragmentStatePagerAdapter, pages can be destroyed and rebuilt through
     * getItem, and each rebuilt page runs onAttach again to fetch the view model.
     */
    private class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * This count must match the positions handled in getItem(int) and getPageTitle(int): 0 is basic, 1 is
         * health.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 and 1 yield null; getCount of 2 keeps the pager from asking for
            // them.
            Fragment item;
            switch(position) {
                case 0:
                    item = new ProfileBasicFragment();
                    break;
                case 1:
                    item = new ProfileHealthFragment();
                    break;
                default:
                    item = null;
            }

            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int titleId;
            switch(position) {
                case 0:
                    titleId = R.string.basic;
                    break;
                case 1:
                    titleId = R.string.health;
                    break;
                default:
                    // Positions without a defined title fall back to the base adapter's title.
                    return super.getPageTitle(position);
            }

            // The inner adapter has no context of its own, so the title is resolved through the
            // outer fragment.
            return ProfileWrapperFragment.this.getString(titleId);
        }
    }
}
