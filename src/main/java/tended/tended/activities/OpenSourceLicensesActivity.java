/*
 * Shows the bundled open source licences page in a WebView under a toolbar whose up button acts as
 * back.
 */
package tended.tended.activities;

import android.os.Bundle;
import android.webkit.WebView;

import tended.tended.R;

public class OpenSourceLicensesActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);

        WebView licensesWebview = findViewById(R.id.license_webview);

        licensesWebview.getSettings().setJavaScriptEnabled(false);
        // Only the local asset file is loaded, so network loads are blocked and JavaScript stays
        // off.
        licensesWebview.getSettings().setBlockNetworkLoads(true);
        licensesWebview.loadUrl("file:///android_asset/open_source_licenses.html");

        setupToolbar(R.id.open_source_licences_toolbar);
        setHomeEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
