/*
 * Gives flow steps a yes/no choice made of two radio buttons that their own listeners keep
 * exclusive. Checking one unchecks the other and moves the highlight outline to its own card. Any
 * check change enables the flow's next button, and subclasses react through onChoiceChanged.
 */
package app.flow;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import tended.tended.R;

public abstract class RadioChoiceFragment extends FlowFragment {

    private RadioButton yesButton, noButton;
    /**
     * True while a listener is unchecking the other button, so that button's listener skips its
     * own update.
     */
    private boolean isUpdatingChoice;

    protected boolean isYesSelected() {
        return yesButton.isChecked();
    }

    protected void onChoiceChanged() {

    }

    protected void setYesSelected(final boolean isYes) {
        RadioButton selected = isYes ? yesButton : noButton;
        selected.setChecked(true);
    }

    /**
     * True before either button is first checked; after that each check unchecks the other.
     */
    protected boolean isNoneSelected() { return !yesButton.isChecked() && !noButton.isChecked();}

    private CompoundButton.OnCheckedChangeListener createCheckedListener(final View root,
            final int myOutline, final int otherButton, final int otherOutline) {
        // The outline drawable is loaded once per listener and reused on every check.
        final Drawable edge = getResources().getDrawable(R.drawable.card_edge);
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs for unchecks too, including the nested call for the other button.
                if (flowListener != null)
                    flowListener.setNextEnabled(true);
                // Guards against re-entry when unchecking the other button
                if (!isUpdatingChoice) {
                    isUpdatingChoice = true;
                    RadioButton otherRadioButton = root.findViewById(otherButton);
                    // Checking yes enters this listener with the flag false; unchecking no
                    // re-enters the no listener, which sees true and skips its block.
                    otherRadioButton.setChecked(false);
                    root.findViewById(otherOutline).setBackground(null);
                    root.findViewById(myOutline).setBackground(edge);
                    // Runs once per new check, whether from the user or from setYesSelected, after
                    // the outlines have moved.
                    onChoiceChanged();
                }

                // Reset on every call, so the next check starts a fresh update.
                isUpdatingChoice = false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            yesButton = root.findViewById(R.id.createActivityYesButton);
            noButton = root.findViewById(R.id.createActivityNoButton);
            // Each listener gets its own outline plus the other button and that button's outline,
            // so the two are mirror images.
            yesButton.setOnCheckedChangeListener(createCheckedListener(root, R.id.yesButtonOutline,
                    R.id.createActivityNoButton, R.id.noButtonOutline));
            noButton.setOnCheckedChangeListener(createCheckedListener(root, R.id.noButtonOutline,
                    R.id.createActivityYesButton, R.id.yesButtonOutline));
        }
        return root;
    }


}
