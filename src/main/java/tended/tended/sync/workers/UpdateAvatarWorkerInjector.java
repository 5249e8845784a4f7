/*
 * Static setter that stores the ApiService in the UpdateAvatarWorker's avatarService field.
 */
package tended.tended.sync.workers;

import app.api.ApiService;

public final class UpdateAvatarWorkerInjector {
  public static void injectAvatarStore(
      UpdateAvatarWorker instance,
      ApiService avatarStore
  ) {
    instance.avatarService = avatarStore;
  }
}
