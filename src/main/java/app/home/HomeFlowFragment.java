package app.home;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import tended.tended.R;

/**
 * Base of the home screen: the band status of {@link BluetoothFragment}, and the main toolbar's app
 * bar, which scrolls with the home content in the given flow mode.
 */
public class HomeFlowFragment extends BluetoothFragment {

    /**
     * Scroll flags of the toolbar in its AppBarLayout (3 = scroll | exit until collapsed).
     */
    private int flowMode;

    protected void setFlowMode(int flowMode) {
        this.flowMode = flowMode;
    }

    /**
     * Applies the flow mode to the host's toolbar and expands or collapses its app bar. Does
     * nothing when the host has no toolbar in an AppBarLayout.
     */
    protected void setExpanded(boolean expanded) {
        View toolbar = getActivity() == null ? null : getActivity().findViewById(R.id.master_toolbar);
        if (toolbar == null || !(toolbar.getParent() instanceof AppBarLayout)) {
            return;
        }
        ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(flowMode);
        ((AppBarLayout) toolbar.getParent()).setExpanded(expanded);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The other tabs keep the toolbar fixed and shown.
        setFlowMode(0);
        setExpanded(true);
    }
}
