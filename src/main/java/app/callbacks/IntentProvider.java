/*
 * Single-method callback through which an implementer hands out an Intent.
 */
package app.callbacks;

import android.content.Intent;

public interface IntentProvider {
    Intent getIntent();
}
