/*
 * Static setter that stores the UriFile in the GetDfuWorker's storage field.
 */
package tended.tended.sync.workers;

import tended.tended.utils.UriFile;

public final class GetDfuWorkerInjector {
  public static void injectDfuHelper(
      GetDfuWorker instance,
      UriFile store
  ) {
    instance.storage = store;
  }
}
