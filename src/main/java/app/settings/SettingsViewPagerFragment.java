/*
 * Hosts the four settings pages in a CustomViewPager under a UserHeader that shows the profile's
 * name, avatar and a per-page title. fragmentCache maps page ids 0 to 3 to their fragments, while
 * pageList holds the pager's current order and is shared by reference with SettingsPagerAdapter.
 * showPage moves a page into the slot beside the current position and scrolls there, so opening a
 * page from the main menu always pages forward one step, and isReady pages back to page 0. The
 * current page id is saved and restored across recreation.
 */
package app.settings;

import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import app.callbacks.ReadinessCheck;
import app.di.ComponentMarker;
import app.auth.UserProfile;
import app.account.viewmodels.ItemViewModel;

import tended.tended.R;
import tended.tended.utils.CustomViewPager;
import tended.tended.utils.UserHeader;

@ComponentMarker
public class SettingsViewPagerFragment extends Fragment implements ReadinessCheck {

    ViewModelProvider.Factory viewModelFactory;

    private ItemViewModel viewModel;
    /**
     * Page id to fragment; these ids are also the values given to showPage and updateTitle.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    /**
     * The same list object the adapter reads, so reorderings here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Fragment> pageList = new ArrayList<>();
    private CustomViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;
    private UserHeader userHeader;
    /**
     * Last page shown through showPage, saved in onSaveInstanceState.
     */
    private Integer currentPageId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_view_pager, container, false);
        final View view = rootView;
        // The observer is tied to the view lifecycle, so profile updates stop after the view is
        // destroyed.
        viewModel.getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile userProfile) {
                // The header changes only while the view exists. The avatar is set only when
                // getAvatarUri() is non-null.
                String name = userProfile.getFirstName() + " " + userProfile.getLastName();
                if (getView() != null) {
                    UserHeader userHeader = getView().findViewById(R.id.settingsUserHeader);
                    if (userProfile.getAvatarUri() != null) {
                        userHeader.setAvatarImage(Uri.parse(userProfile.getAvatarUri()));
                    }
                    userHeader.setName(name);
                }
            }
        });
        // Pages must be set up before the adapter is created, since the adapter reads pageList for
        // its count and items.
        setupPages();
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager(), pageList);
        viewPager = (CustomViewPager) view.findViewById(R.id.settingsViewPager);
        viewPager.setAdapter(pagerAdapter);
        // Kept for updateTitle, which therefore needs onCreateView to have run.
        userHeader = (UserHeader) view.findViewById(R.id.settingsUserHeader);
        return rootView;
    }

    /**
     * SparseArray.valueAt walks keys in ascending order, so pageList starts as ids 0, 1, 2, 3.
     */
    private void setupPages() {
        fragmentCache.put(0, new MainSettingsFragment());
        fragmentCache.put(1, new DevicesSettingsFragment());
        fragmentCache.put(2, new LegalSettingsFragment());
        fragmentCache.put(3, new AccountSettingsFragment());
        for (int i = 0; i < fragmentCache.size(); i++) {
            pageList.add(fragmentCache.valueAt(i));
        }
    }

    /**
     * Example: on position 0 with order [0, 1, 2, 3], showPage(2, true, true) targets position 1,
     * removes page 2 and inserts it there, giving [0, 2, 1, 3], then scrolls to it. With
     * moveForward false from position 1, showPage(0, ...) targets position 0 and page 0 stays
     * first. The target position is computed before the removal.
     */
    void showPage(int pageId, boolean smoothScroll, boolean moveForward) {
        int newPosition = viewPager.getCurrentItem();
        if (moveForward) {
            newPosition++;
        } else {
            newPosition--;
        }
        Fragment page = fragmentCache.get(pageId);
        pageList.remove(page);
        pageList.add(newPosition, page);
        // Makes the adapter re-ask getItemPosition for each page, so moved pages are shown in
        // their new slots.
        pagerAdapter.notifyDataSetChanged();
        if (smoothScroll) {
            viewPager.setCurrentItem(newPosition);
        } else {
            viewPager.setCurrentItem(newPosition, false);
        }
        updateTitle(pageId);
        currentPageId = pageId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation: the saved id is reopened without animation, and -1 falls back to the
        // main page. getInt returns 0 when the key is missing.
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt("settings_page_id");
            if (currentPageId != -1) {
                showPage(currentPageId, false, true);
            } else {
                showPage(0, false, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which observes the profile through it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ItemViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("settings_page_id", currentPageId);
    }

    /**
     * Called to ask whether the screen may be left. On pager positions 1 to 3 it pages back to the
     * main page and returns false; on any other position it returns true. It checks the pager
     * position, not currentPageId.
     */
    @Override
    public boolean isReady() {
        switch (viewPager.getCurrentItem()) {
            case 1:
            case 2:
            case 3:
                showPage(0, true, false);
                return false;
            default:
                return true;
        }
    }

    /**
     * Sets the header title for a page id; unknown ids leave the title unchanged.
     */
    private void updateTitle(int pageId) {
        switch (pageId) {
            case 0:
                userHeader.setTitle(getString(R.string.settings));
                return;
            case 1:
                userHeader.setTitle(getString(R.string.devices));
                return;
            case 2:
                userHeader.setTitle(getString(R.string.settings_legal));
                return;
            case 3:
                userHeader.setTitle(getString(R.string.settings_account_settings));
                return;
            default:
                return;
        }
    }

    /**
     * Adapter over the shared page list that keys each fragment by its class instead of its
     * position, so a page keeps its fragment when showPage moves it.
     */
    private class SettingsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Item id to fragment, filled lazily by getItem and pruned in getItemPosition.
         */
        private LongSparseArray<Fragment> fragmentIdCache = new LongSparseArray<>();
        private ArrayList<Fragment> pages;

        SettingsPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Returns the fragment's current index in the page list, which lets the pager move it
         * after a reorder. A fragment no longer in the list is removed from the id cache and
         * reported as POSITION_NONE so the pager drops it.
         */
        @Override
        public int getItemPosition(Object object) {
            Fragment castedObject = (Fragment) object;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).equals(castedObject)) {
                    return i;
                }
            }
            // The fragment is no longer in the page list, so its cached instance is dropped
            for (int i = 0; i < fragmentIdCache.size(); i++) {
                long key = fragmentIdCache.keyAt(i);
                if (fragmentIdCache.get(key).equals(castedObject)) {
                    fragmentIdCache.remove(key);
                    break;
                }
            }
            return POSITION_NONE;
        }

        /**
         * A cached fragment for the same id is returned before the list is read, so the instance
         * first seen for a page class is reused.
         */
        @Override
        public Fragment getItem(int position) {
            long fragmentId = getItemId(position);
            if (fragmentIdCache.get(fragmentId) != null) {
                return fragmentIdCache.get(fragmentId);
            }
            Fragment fragment = pages.get(position);
            fragmentIdCache.put(fragmentId, fragment);
            return fragment;
        }

        /**
         * The hash of the class's canonical name gives each page class a stable id independent of
         * its position. FragmentPagerAdapter uses this id to find a fragment it has already added.
         */
        @Override
        public long getItemId(int position) {
            return pages.get(position).getClass().getCanonicalName().hashCode();
        }
    }
}
