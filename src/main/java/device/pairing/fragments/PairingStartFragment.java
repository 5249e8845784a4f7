/*
 * Opening pairing step with a fixed layout, title and subtitle, which always counts as selected.
 */
package device.pairing.fragments;

import tended.tended.R;
import tended.tended.utils.flowview.UserFlowView;

public class PairingStartFragment extends BaseFlowFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_start_pairing;
    }

    @Override
    public Integer getSubtitleResId() {
        return R.string.connect_device_subtitle;
    }

    @Override
    public int getTitleResId() {
        return R.string.pair_device;
    }

    @Override
    protected void attachFlowListener(UserFlowView.FlowCallbacks flowListener) {
        super.attachFlowListener(flowListener);
        // Enables Next through the passed listener as soon as it is attached, so the user can move
        // on without any check.
        flowListener.setNextEnabled(true);
    }

    @Override
    public boolean isSelected() {
        return true;
    }
}
