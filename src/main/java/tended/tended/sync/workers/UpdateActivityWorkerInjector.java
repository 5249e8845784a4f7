/*
 * Static setter that stores the ActivityRepository in the UpdateActivityWorker's activityService
 * field.
 */
package tended.tended.sync.workers;

import app.account.ActivityRepository;

public final class UpdateActivityWorkerInjector {
  public static void injectActivityService(
      UpdateActivityWorker instance,
      ActivityRepository activityService
  ) {
    instance.activityService = activityService;
  }
}
