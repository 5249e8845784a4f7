package app.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callbacks.SelectableItem;

import tended.tended.R;
import tended.tended.utils.flowview.UserFlowView;

/**
 * Base for one step of the user flow. Subclasses give the layout id through getLayoutResId and the
 * title through getTitleResId.
 */
public abstract class FlowFragment extends Fragment implements SelectableItem {

    /**
     * Set only when attachFlowListener runs while getView() is non-null. onDestroyView clears it so
     * that the next onActivityCreated attaches the listener again.
     */
    private boolean listenerAttached = false;

    protected UserFlowView.FlowCallbacks flowListener;

    protected abstract int getLayoutResId();

    public int getButtonTextResId() { return R.string.next_step;}

    public Integer getSubtitleResId() { return null; }

    public boolean allScanPrerequisitesMet() { return false; }

    public abstract int getTitleResId();

    public boolean isSkippable() {return false;}

    public void onFlowHidden() {}

    public void onFlowShown() {}

    public void onValidationReset() {}

    public void onFlowCleared() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not added to container, which is why false is passed.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected void attachFlowListener(UserFlowView.FlowCallbacks listener) {
        if (getView() != null) {
            listenerAttached = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retries the attach for a listener that was set while getView() was still null.
        if (!listenerAttached && flowListener != null) {
            attachFlowListener(flowListener);
        }
    }

    public void setFlowListener(UserFlowView.FlowCallbacks listener) {
        this.flowListener = listener;
        attachFlowListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listenerAttached = false;
    }
}
