/*
 * Downloads the default activities and stores them with their search terms. For each default
 * activity in one transaction, the row for its mobile image id is deleted, the activity is
 * inserted, and every search term is inserted as a tag whose generated id is linked to that
 * activity and collected onto the activity's entries. A non-OK response or error marks the run for
 * retry.
 */
package tended.tended.sync.workers;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import app.auth.DefaultActivitySearchTerm;
import app.auth.IdLabel;
import app.di.AppComponent;
import tended.tended.database.dao.DefaultActivityDao;
import tended.tended.database.dao.DefaultSearchDao;
import tended.tended.database.dao.SearchTermDao;
import tended.tended.database.dao.TaskDao;
import tended.tended.pojos.activities.BaseDefaultActivity;

public class GetDefaultActivitiesWorker extends BaseWorker {

    /**
     * The four DAOs come from deviceDao, userDao, pendingUpdateDao and reminderDao in accept;
     * their roles here are activity rows, tags, activity-to-tag links and image deletes.
     */
    private DefaultActivityDao defaultActivityDao;
    private SearchTermDao tagDao;
    private DefaultSearchDao defaultActivityLinkDao;
    private TaskDao imageDao;


    public GetDefaultActivitiesWorker(
            Context context,
            WorkerParameters workerParams
    ) {
        super(context, workerParams);
    }

    @Override void accept(AppComponent component) {
        component.inject(this);

        defaultActivityDao = database.deviceDao();
        tagDao = database.userDao();
        defaultActivityLinkDao = database.pendingUpdateDao();
        imageDao = database.reminderDao();
    }

    @SuppressLint("CheckResult")
    @Override public Result doWork() {
        super.doWork();

        api.getDefaultActivities()
                .filter(okFilter())
                .subscribe(
                        response -> {
                            List<BaseDefaultActivity> defaults = response.getResults();

                            // With no results nothing is written and the stored result is left as
                            // it was.
                            if (defaults == null) return;

                            // Single transaction, so a failure on any activity or tag rolls back
                            // the whole batch.
                            database.runInTransaction(
                                    new Runnable() {
                                        @Override public void run() {
                                            for (BaseDefaultActivity defaultActivity : defaults) {
                                                // Ensure we delete any pre-existing images
                                                if (defaultActivity.getMobileImageId() != null) {
                                                    int id = defaultActivity.getMobileImageId();
                                                    imageDao.deleteById(id);
                                                }

                                                defaultActivityDao.insert(defaultActivity);

                                                // Collects each inserted tag with its generated id
                                                // for this activity's entries.
                                                List<IdLabel> searchTerms = new ArrayList<>();

                                                // Insert all of our activity tags
                                                for (String searchTerm : defaultActivity.getSearchTerms()) {

                                                    // Insert the tag and keep its generated id
                                                    IdLabel tag = new IdLabel(searchTerm);
                                                    // The insert returns the new row id; e.g. a term
                                                    // inserted as row 12 gives a tag with id 12 and a
                                                    // link of this activity's id to 12.
                                                    long tagId = tagDao.insert(tag);
                                                    // Narrowed to int to fit IdLabel's id, while the
                                                    // link row keeps the long value.
                                                    tag.setId((int) tagId);
                                                    searchTerms.add(tag);

                                                    // Link the tag to this default activity
                                                    defaultActivityLinkDao.insert(new DefaultActivitySearchTerm(defaultActivity.getId(), tagId));
                                                }

                                                // We store these as a field, not a separate list
                                                defaultActivity.setEntries(searchTerms);
                                            }
                                        }
                                    }
                            );
                        },
                        new ErrorConsumer()
                );

        return resolveResult();
    }
}
