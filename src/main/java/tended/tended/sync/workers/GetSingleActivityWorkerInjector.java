/*
 * Static setter that stores the SosController in the GetSingleActivityWorker's notifier field.
 */
package tended.tended.sync.workers;

import app.activity.sos.SosController;

public final class GetSingleActivityWorkerInjector {
  public static void injectActivityStore(
      GetSingleActivityWorker instance,
      SosController store
  ) {
    instance.notifier = store;
  }
}
