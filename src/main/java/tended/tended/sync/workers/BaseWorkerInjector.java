/*
 * Static setters that place an ApiService and a TendedDatabase on a BaseWorker's fields; each
 * casts the Object argument, so any other type throws ClassCastException.
 */
package tended.tended.sync.workers;

import app.api.ApiService;
import tended.tended.database.TendedDatabase;

public final class BaseWorkerInjector {

    public static void injectSettings(
      Object instance,
      ApiService settings
    ) {
        ((BaseWorker) instance).api = settings;
    }

    public static void injectDatabase(Object instance, TendedDatabase database) {
        ((BaseWorker) instance).database = database;
    }
}
