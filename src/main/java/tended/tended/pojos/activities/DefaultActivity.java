/*
 * Activity model without the parent, contact and date layer: BaseDefaultActivity plus an icon Uri
 * returned as its UriProvider value, with equality and hashing extended to the icon.
 */
package tended.tended.pojos.activities;

import android.net.Uri;

import app.callbacks.UriProvider;

import java.util.Objects;

public class DefaultActivity extends BaseDefaultActivity implements UriProvider {
    private Uri icon;

    public DefaultActivity() {
    }

    /**
     * Reached by ActivityData.buildActivity through reflection, which looks up exactly this
     * (ActivityData) signature.
     */
    DefaultActivity(ActivityData activityData) {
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
        DefaultActivity activity = (DefaultActivity) obj;
        return Objects.equals(icon, activity.icon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), icon);
    }
}
