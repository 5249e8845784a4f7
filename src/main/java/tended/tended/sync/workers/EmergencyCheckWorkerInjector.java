/*
 * Static setters that put an SosController into linkRepository and an ActivityRepository into
 * activityRepository on an EmergencyCheckWorker, one field per call.
 */
package tended.tended.sync.workers;

import app.account.ActivityRepository;
import app.activity.sos.SosController;

public final class EmergencyCheckWorkerInjector {
    public static void injectLinkRepository(
      EmergencyCheckWorker instance,
      SosController store
    ) {
        instance.linkRepository = store;
    }

    public static void injectActivityService(EmergencyCheckWorker instance, ActivityRepository p1) {
        instance.activityRepository = p1;
    }
}
