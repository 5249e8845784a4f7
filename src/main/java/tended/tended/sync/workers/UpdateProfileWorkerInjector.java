package tended.tended.sync.workers;

public final class UpdateProfileWorkerInjector {
  public static void injectJsonParser(
      UpdateProfileWorker instance,
      d.c.c.f_2 gson
  ) {
    instance.gson = gson;
  }
}
