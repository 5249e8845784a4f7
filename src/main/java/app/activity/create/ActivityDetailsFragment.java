/*
 * First page of the activity-creation flow, collecting the activity name. onFlowShown fills the
 * text box from the shared ActivityData and keeps the Next button in step with whether the box is
 * empty. isSelected checks the name, shows an error under the field when it is empty, and only
 * then writes it back to the flow data.
 */
package app.activity.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.flowview.UserFlowView;

public class ActivityDetailsFragment extends FlowFragment {

    /**
     * Kept so the previous watcher can be removed each time the page is shown; without that, each
     * showing would add one more watcher.
     */
    private TextWatcher nameWatcher;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_inital_details;
    }

    @Override
    public int getTitleResId() {
        return R.string.new_activity;
    }

    @Override
    public void onFlowShown() {
        View root = getView();
        if (root == null || flowListener == null) {
            return;
        }
        Activity a = ((ActivityData)flowListener.getFlowData()).buildActivity(Activity.class);
        final EditText nameTextBox = root.findViewById(R.id.createActivityActivityName);
        // Fills only an empty box, so text typed earlier on this page is not replaced when the
        // user comes back.
        if (a.getName() != null && nameTextBox.getText().toString().isEmpty()) {
            nameTextBox.setText(a.getName());
        }
        nameTextBox.removeTextChangedListener(nameWatcher);
        nameTextBox.addTextChangedListener(nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                flowListener.setNextEnabled(editable.length() > 0);
            }
        });
        // Sets the starting state, since the watcher reacts only to later edits.
        flowListener.setNextEnabled(!nameTextBox.getText().toString().isEmpty());
    }

    @Override
    protected void attachFlowListener(UserFlowView.FlowCallbacks listener) {
        super.attachFlowListener(listener);
        // Runs after super so that flowListener is set; this page shows no header.
        flowListener.setHeader(null);
    }

    @Override
    public boolean isSelected() {
        View root = getView();
        if (root == null) {
            return false;
        }
        boolean error = false;
        TextInputLayout textInputLayout = root.findViewById(R.id.inputLayoutActivityName);
        // Clears any earlier error first, so a corrected name removes the old message.
        textInputLayout.setError(null);
        String name = ((EditText)root.findViewById(R.id.createActivityActivityName)).getText().toString();
        if (name.isEmpty()) {
            error = true;
            textInputLayout.setError(getString(R.string.no_activity_name));
        }

        // No name is stored when the box is empty or no listener is attached, and both cases
        // return false.
        if (!error && flowListener != null) {
            ((ActivityData)flowListener.getFlowData()).setName(name);
        } else {
            error = true;
        }

        return !error;
    }
}
