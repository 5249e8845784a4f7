package tended.tended.activities;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import tended.tended.R;

/**
 * Shown under the tutorial when signup completes. It offers either the home page or the pairing
 * flow.
 */
public class SignupCompleteActivity extends BaseActivity2 implements View.OnClickListener {
    // Any extra info that has been carried over from the signup flow.
    private ArrayList<Integer> signupExtras = new ArrayList<>();

    /**
     * When navigating back to the home page, we want to go
     * to the main activity.
     */
    private void goToHomePage() {
        // Close this activity so the main activity is displayed.
        finish();
    }

    /**
     * Navigate to the pairing flow on top of a fresh master activity.
     */
    private void goToPairingFlow() {
        // Setup the navigation intents.
        Intent masterIntent = new Intent(SignupCompleteActivity.this, MasterActivity.class);
        Intent pairFlowIntent = new Intent(SignupCompleteActivity.this, PairFlowActivity.class);

        // This cuts off from the root activity to here.
        masterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // getIntegerArrayListExtra gives null when the extra was not passed, so the field may be
        // null here.
        if (signupExtras != null) {
            masterIntent.putIntegerArrayListExtra("signup_extras", signupExtras);
        }

        // Package the intents to navigate to the pairing flow from a fresh activity stack.
        TaskStackBuilder.create(SignupCompleteActivity.this)
                .addNextIntent(masterIntent)
                .addNextIntent(pairFlowIntent)
                .startActivities();

        finish();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.homePageButton:
                goToHomePage();
                break;
            case R.id.pairingFlowButton:
                goToPairingFlow();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_complete);

        // Wire up the buttons for this page.
        findViewById(R.id.homePageButton).setOnClickListener(this);
        findViewById(R.id.pairingFlowButton).setOnClickListener(this);

        // Pull the signup extras from the intent.
        signupExtras = getIntent().getIntegerArrayListExtra("signup_extras");

        // Set the custom toolbar for this activity.
        setupToolbar(R.id.master_toolbar);
        setHomeEnabled(false);
    }
}
