/*
 * Full activity model: BaseActivity plus an icon Uri returned as its UriProvider value, with
 * equality and hashing extended to the icon.
 */
package tended.tended.pojos.activities;

import android.net.Uri;

import app.callbacks.UriProvider;

import java.util.Objects;

public class Activity extends BaseActivity implements UriProvider {
    private Uri icon;

    public Activity() {
    }

    /**
     * ActivityData.buildActivity reaches this package-private constructor by reflection, looking
     * up exactly this single ActivityData parameter, so the signature must stay as it is.
     */
    Activity(ActivityData activityData) {
        super(activityData);
        this.icon = activityData.getIcon();
    }

    @Override
    public Uri getUri() {
        return icon;
    }

    public void setIcon(Uri icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        Activity activity = (Activity) obj;
        return Objects.equals(icon, activity.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), icon);
    }
}
