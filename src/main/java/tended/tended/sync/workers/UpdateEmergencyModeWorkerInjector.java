/*
 * Static setter that stores the Gson in the UpdateEmergencyModeWorker's gson field.
 */
package tended.tended.sync.workers;

public final class UpdateEmergencyModeWorkerInjector {
  public static void injectJsonParser(
      UpdateEmergencyModeWorker instance,
      com.google.gson.Gson gson
  ) {
    instance.gson = gson;
  }
}
