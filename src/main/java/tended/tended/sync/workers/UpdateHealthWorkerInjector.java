/*
 * Static setter that stores the Gson in the UpdateHealthWorker's gson field.
 */
package tended.tended.sync.workers;

public final class UpdateHealthWorkerInjector {
  public static void injectJsonParser(
      UpdateHealthWorker instance,
      com.google.gson.Gson gson
  ) {
    instance.gson = gson;
  }
}
