package tended.tended.sync.workers;

public final class UpdateEmergencyModeWorkerInjector {
  public static void injectJsonParser(
      UpdateEmergencyModeWorker instance,
      d.c.c.f_2 gson
  ) {
    instance.gson = gson;
  }
}
