package tended.tended.activities;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** Base of the screens with a toolbar: sets it up as the action bar and controls its buttons. */
public abstract class BaseActivity2 extends AppCompatActivity {

    public void setupToolbar(int toolbarId) {
        Toolbar toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
    }

    public void setHomeEnabled(boolean enabled) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowHomeEnabled(enabled);
    }

    public void setBackArrowEnabled(boolean enabled) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    public ActionBar getToolbarController() {
        return getSupportActionBar();
    }
}
