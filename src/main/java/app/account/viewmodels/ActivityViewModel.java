/*
 * Answers whether a given Activity is the selected one by comparing its id with the active
 * activity id held by the injected ActivityRepository.
 */
package app.account.viewmodels;

import androidx.lifecycle.ViewModel;

import tended.tended.pojos.activities.Activity;
import app.account.ActivityRepository;

public class ActivityViewModel extends ViewModel {
    private ActivityRepository activitySelection;

    public ActivityViewModel(ActivityRepository activityRepository) {
        this.activitySelection = activityRepository;
    }

    public boolean isActivitySelected(Activity activity) {
        return (activitySelection.getActiveActivityId() == activity.getId());
    }
}
