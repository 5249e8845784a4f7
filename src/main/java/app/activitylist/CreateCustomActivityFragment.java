/*
 * Shows the custom-activity step, the last pager page, with two buttons that act on the parent
 * ActivityListFlowFragment. Next launches the create/amend screen with no extras, and nevermind
 * asks the parent to step back a page. Both buttons do nothing when there is no parent.
 */
package app.activitylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import tended.tended.R;

/**
 * This is a fragment which will show
 * up while creating a custom activity.
 */
public class CreateCustomActivityFragment extends Fragment implements View.OnClickListener {

    private void onNextClicked() {
        ActivityListFlowFragment parent = (ActivityListFlowFragment) getParentFragment();
        if (parent != null) {
            parent.openCreateActivity();
        }
    }

    private void onNevermindClicked() {
        ActivityListFlowFragment parent = (ActivityListFlowFragment) getParentFragment();
        if(parent != null) {
            // The return value is ignored; the call is made for its side effect of moving the
            // pager back one page, here from page 2 to page 1.
            parent.isReady();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_custom_activity, container, false);
        Button nextButton = view.findViewById(R.id.custom_activity_next_button);
        Button nevermindButton = view.findViewById(R.id.custom_activity_nevermind_button);
        nextButton.setOnClickListener(this);
        nevermindButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through with no action.
        switch (v.getId()) {
            case R.id.custom_activity_next_button:
                onNextClicked();
                break;
            case R.id.custom_activity_nevermind_button:
                onNevermindClicked();
                break;
        }
    }
}
