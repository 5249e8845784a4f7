package tended.tended.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import tended.tended.utils.flowview.UserFlowView;

/**
 * Encapsulates logic common to all activities that possess a pagerView
 *  for flows.
 */
public abstract class BaseFlowActivity extends BaseActivity2
                                        implements UserFlowView.FlowListener {
    /**
     * Null until setupFlowView is called, so saving state before then stores nothing for the flow.
     */
    private UserFlowView flowView;
    private FragmentStatePagerAdapter pagerAdapter;

    /**
     * Attach the fragment adapter to the flow view, restoring the adapter state and
     * the page index when a saved state is given.
     */
    protected void setupFlowView(Bundle savedInstanceState, UserFlowView flowView, FragmentStatePagerAdapter fragmentAdapter) {
        this.flowView = flowView;
        this.pagerAdapter = fragmentAdapter;

        int initialIndex = 0;

        // Adapter state is restored before the adapter is given to the flow view. A missing index
        // defaults to 0.
        if (savedInstanceState != null) {
            fragmentAdapter.restoreState(savedInstanceState.getParcelable("adapter_state"), getClassLoader());
            initialIndex = savedInstanceState.getInt("pager_index_key");
        }
        // The listener is set last, after the adapter and start index are in place.
        flowView.setFragmentAdapter(this.pagerAdapter, initialIndex);
        flowView.setFlowListener(this);
    }

    /**
     * Save off the necessary state for the FlowView when we leave the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys here must match the ones read in setupFlowView.
        if (pagerAdapter != null) {
            outState.putParcelable("adapter_state", pagerAdapter.saveState());
        }
        if (flowView != null) {
            outState.putInt("pager_index_key", flowView.getCurrentIndex());
        }
        super.onSaveInstanceState(outState);
    }
}
