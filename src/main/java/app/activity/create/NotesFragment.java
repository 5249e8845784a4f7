/*
 * Optional notes step of the activity-creation flow. The page can be skipped. When shown, it fills
 * the rounded text box from the stored important info and enables Next only while the box has
 * text. isSelected stores notes that are not empty, and onValidationReset clears the stored value.
 */
package app.activity.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.RoundedEditText;

public class NotesFragment extends FlowFragment {

    /**
     * Set in onCreateView. The methods that use it first check getView, so they run only after it
     * is set.
     */
    private RoundedEditText notesEditText;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_notes;
    }

    @Override
    public int getTitleResId() {
        return R.string.new_activity;
    }

    @Override
    public boolean isSkippable() {
        return true;
    }

    @Override
    public void onFlowShown() {
        View root = getView();
        if (root == null || flowListener == null) {
            return;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        flowListener.setHeader(a);
        flowListener.setNextEnabled(false);
        // Fills only an empty box, so text typed earlier on this page is kept.
        if (a.getImportantInfo() != null && notesEditText.getText().isEmpty()) {
            notesEditText.setText(a.getImportantInfo());
        }

        // Sets Next for the current text, since the watcher reacts only to later edits.
        flowListener.setNextEnabled(!notesEditText.getText().isEmpty());
        notesEditText.setTextWatcher(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    flowListener.setNextEnabled(true);
                else
                    flowListener.setNextEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        flowListener.setHeader(a);
    }

    @Override
    public void onValidationReset() {
        if (flowListener != null) {
            ActivityData data = (ActivityData) flowListener.getFlowData();
            // Clears the stored notes when the flow resets validation.
            data.setImportantInfo((String)null);
        }
    }

    @Override
    public void onFlowCleared() {
        attachFlowListener(flowListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            return root;
        }

        notesEditText = root.findViewById(R.id.notesRoundedTextEdit);

        return root;
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }

        String notes = notesEditText.getText();
        // Empty notes return false and store nothing; the page reports itself as skippable
        // instead.
        boolean error = notes.isEmpty();
        if (!error) {
            if (flowListener != null) {
                ActivityData data = (ActivityData) flowListener.getFlowData();
                data.setImportantInfo(notes);
            } else {
                error = true;
            }
        }

        return !error;
    }
}
