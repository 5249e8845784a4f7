/*
 * Static setter that stores the Gson in the UpdateProfileWorker's gson field.
 */
package tended.tended.sync.workers;

public final class UpdateProfileWorkerInjector {
  public static void injectJsonParser(
      UpdateProfileWorker instance,
      com.google.gson.Gson gson
  ) {
    instance.gson = gson;
  }
}
