/*
 * Single-method callback through which an implementer supplies a Uri.
 */
package app.callbacks;

import android.net.Uri;

public interface UriProvider {
    Uri getUri();
}
