/*
 * Static setters that put an SosController into linkRepository and an ActivityRepository into
 * activityRepository on a CreateActivityWorker, one field per call.
 */
package tended.tended.sync.workers;

import app.account.ActivityRepository;
import app.activity.sos.SosController;

public final class CreateActivityWorkerInjector {
    public static void injectLinkRepository(
      CreateActivityWorker instance,
      SosController store
    ) {
        instance.linkRepository = store;
    }

    public static void injectActivityService(CreateActivityWorker instance, ActivityRepository p1) {
        instance.activityRepository = p1;
    }
}
