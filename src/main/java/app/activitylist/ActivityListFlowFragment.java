/*
 * Hosts a three-page pager (the user's activities, the default activities, and custom activity
 * creation) and coordinates it for the child pages, which reach it through getParentFragment.
 * Children switch pages with showPage or launch CreateAmendActivity with startCreateActivity.
 * Because the launch uses this fragment's startActivityForResult, the result returns to its
 * onActivityResult rather than to the child. isReady lets the host step back one page at a time
 * before treating the flow as finished.
 */
package app.activitylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.callbacks.ReadinessCheck;

import tended.tended.R;
import tended.tended.activities.CreateAmendActivity;
import tended.tended.activities.MasterActivity;
import tended.tended.utils.CustomViewPager;

/**
 * This fragment shows paged views of a user's
 * activities, the default activities and the
 * custom activity creation.
 */
public class ActivityListFlowFragment extends Fragment implements ReadinessCheck {


    /**
     * Set in onCreateView; showPage and isReady read it, so they must not run before the view
     * exists.
     */
    private CustomViewPager viewPager;

    void openCreateActivity() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), CreateAmendActivity.class);
            startCreateActivity(intent);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activity_list_flow_pager, container, false);
        // The child fragment manager nests the pages under this fragment, which is what lets them
        // reach it through getParentFragment.
        ActivityPagerAdapter adapter = new ActivityPagerAdapter(getChildFragmentManager());
        viewPager = view.findViewById(R.id.activity_list_view_pager);
        viewPager.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used in startCreateActivity
        switch (requestCode) {
            // Only request code 11 is handled: result 12 hands control to the host's home tab,
            // result 13 jumps back to page 0 without animation, and any other result is ignored.
            case 11:
                if (resultCode == 12) {
                    ((MasterActivity) getActivity()).showHomeTab();
                } else if (resultCode == 13) {
                    showPage(0, false);
                }
                break;
        }

    }

    void showPage(int index, boolean smooth) {
        if (smooth) {
            viewPager.setCurrentItem(index);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Starts the create/amend screen for a result.
     */
    void startCreateActivity(Intent intent) {
        // Bring an existing instance to the front instead of starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 11);
    }

    @Override
    public boolean isReady() {
        // Example: on page 2 this shows page 1 with animation and returns false, a second call
        // shows page 0 and returns false, and a third call returns true.
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            return true;
        }
        showPage(current - 1, true);
        return false;
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and request them again, so getItem
     * builds a new instance on every call.
     */
    private class ActivityPagerAdapter extends FragmentStatePagerAdapter {

        ActivityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ActivityListFragment();
                case 1:
                    return new DefaultActivitiesFragment();
                case 2:
                    return new CreateCustomActivityFragment();
            }
            // Not reached for positions 0 to 2, the only ones getCount allows.
            return null;
        }
    }
}
