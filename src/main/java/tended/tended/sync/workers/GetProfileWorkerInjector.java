/*
 * Static setter that stores the UserProfileRepository in the GetProfileWorker's imageStore field.
 */
package tended.tended.sync.workers;

import app.account.UserProfileRepository;

public final class GetProfileWorkerInjector {
  public static void injectProfileService(
      GetProfileWorker instance,
      UserProfileRepository imageStore
  ) {
    instance.imageStore = imageStore;
  }
}
