/*
 * Hosts a single flow fragment for editing, whose class name arrives in the launch extras.
 * onCreate loads that class and requires it to be a FlowFragment. It then hands a one-page adapter
 * to the shared flow-view setup, and the adapter builds the fragment by reflection with the
 * caller's bundle and an edit_mode flag. When the flow finishes, the caller gets the result only
 * if edit_for_result was set.
 */
package tended.tended.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.utils.flowview.HeaderSubtitleUserFlowView;
import tended.tended.utils.flowview.UserFlowView;

public class SingleEditActivity extends BaseFlowActivity {
    private SingleEditPagerAdapter pagerAdapter2;

    // Whether the result is handed back to the caller when the flow finishes.
    private boolean editForResult = false;

    /**
     * Reads the flag that getItem puts into each fragment's arguments; a null bundle or a missing
     * key gives false.
     */
    public static boolean isEditMode(Bundle args) {
        return args != null && args.getBoolean("edit_mode", false);
    }

    @Override
    public Object getFlowData() {
        return null;
    }

    @Override
    public void finishFlow(int resultCode, Intent data) {
        if (editForResult) {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_edit);

        Bundle extras = getIntent().getExtras();

        // Without extras or an edit_class name, the else branch throws, so the activity never runs
        // without a class.
        if (extras != null && extras.getString("edit_class") != null) {
            try {
                Class fragmentClass = Class.forName(extras.getString("edit_class"));

                // Rejects a loaded class that is not a FlowFragment before it reaches the adapter,
                // which expects one.
                if (!FlowFragment.class.isAssignableFrom(fragmentClass)) {
                    throw new RuntimeException("The class passed in must extend from BaseFlowFragment.");
                }

                // Get the dynamic view and assign the pager adapter to it.
                UserFlowView flowView = (HeaderSubtitleUserFlowView) findViewById(R.id.singleEditUserFlowView);

                pagerAdapter2 = new SingleEditPagerAdapter(getSupportFragmentManager(), fragmentClass, extras.getBundle("edit_custom_bundle"));
                setupFlowView(savedInstanceState, flowView, pagerAdapter2);

                // Set the custom toolbar for this activity.
                setupToolbar(R.id.master_toolbar);

                // The default of true leaves the next-button behaviour unchanged; only an explicit
                // false calls the setter.
                if (!extras.getBoolean("edit_disable_button", true)) {
                    flowView.setDisableNextButtonUpdate(false);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("The class passed in was not found.");
            }
        } else {
            throw new RuntimeException("You must pass in a class to edit.");
        }

        // Extras are non-null here because every other path throws; a missing key gives false.
        editForResult = extras.getBoolean("edit_for_result");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class SingleEditPagerAdapter extends FragmentStatePagerAdapter {
        private Bundle arguments;
        private Class<? extends Fragment> fragmentClass;

        SingleEditPagerAdapter(FragmentManager fm, Class<? extends FlowFragment> fragmentClass, Bundle arguments) {
            super(fm);
            this.arguments = arguments;
            this.fragmentClass = fragmentClass;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int i) {
            try {
                if (arguments == null) {
                    arguments = new Bundle();
                }
                // The stored bundle is reused on each call, so every fragment gets the caller's
                // extras plus edit_mode true.
                arguments.putBoolean("edit_mode", true);

                // If instantiation fails, getItem returns null to the pager.
                Fragment frag = fragmentClass.newInstance();
                frag.setArguments(arguments);

                return frag;
            } catch (IllegalAccessException | InstantiationException e) {
                return null;
            }
        }
    }
}
