package tended.tended.sync.workers;

public final class UpdateHealthWorkerInjector {
  public static void injectJsonParser(
      UpdateHealthWorker instance,
      d.c.c.f_2 gson
  ) {
    instance.gson = gson;
  }
}
