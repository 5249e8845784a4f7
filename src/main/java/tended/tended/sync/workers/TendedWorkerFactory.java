/*
 * Builds WorkManager workers by class name. The named class is loaded and checked to extend
 * BaseWorker, then built through its (Context, WorkerParameters) constructor. It is then handed an
 * AppComponent through accept, so its fields are injected before WorkManager runs it. Every
 * failure is wrapped in a RuntimeException, sent to CrashReporter and answered with null instead
 * of being thrown.
 */
package tended.tended.sync.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

import app.di.AppComponent;
import app.di.DaggerAppComponent;

import tended.tended.application.TendedApplication;

public class TendedWorkerFactory extends WorkerFactory {

  /**
   * The builder hands back the process's one component. The cast requires appContext to be the
   * TendedApplication instance.
   */
  private AppComponent buildComponent(Context appContext) {
    AppComponent.Builder component = DaggerAppComponent.builder();

    component.setContext(appContext);
    component.setApplication((TendedApplication) appContext);

    return component.build();
  }

  @Override
  public ListenableWorker createWorker(Context appContext,
                                       String workerClassName,
                                       WorkerParameters workerParameters) {
    Class<? extends BaseWorker> workerKlass;
    RuntimeException e;

    try {
      // asSubclass narrows the type to BaseWorker subclasses, which is what lets accept be called
      // on the new instance below.
      workerKlass =
          Class.forName(workerClassName).asSubclass(BaseWorker.class);
    } catch (ClassNotFoundException x) {
      e = new RuntimeException(
          "Couldn't instantiate worker " + workerClassName + " - class not found", x);
      app.logging.CrashReporter.error(e);
      return null;
    }

    try {
      // Each worker must declare a constructor taking exactly (Context, WorkerParameters). Any
      // reflection failure, or any exception from that constructor, lands in the catch below.
      Constructor<? extends BaseWorker> constructor =
          workerKlass.getDeclaredConstructor(Context.class, WorkerParameters.class);
      BaseWorker worker =
          constructor.newInstance(appContext, workerParameters);

      // Injection runs before the worker is returned, so doWork can rely on fields such as api or
      // gson already being set.
      worker.accept(buildComponent(appContext));
      return worker;
    } catch (Exception x) {
      e = new RuntimeException(
          "Couldn't instantiate worker " + workerClassName, x
      );
    }

    app.logging.CrashReporter.error(e);
    return null;
  }
}
