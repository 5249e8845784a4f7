/*
 * Dagger factory for WorkScheduler that holds providers for WorkManager, TendedDatabase and Gson.
 * Each get resolves the three providers and passes them to WorkScheduler's package-private
 * constructor, which this class can reach because it sits in the same package. The static create
 * wraps providers into a new factory, and newInstance builds a WorkScheduler directly.
 */
package app.activity.sos;

import tended.tended.database.TendedDatabase;

public final class WorkSchedulerFactory implements dagger.internal.Factory<WorkScheduler> {
    private final javax.inject.Provider<androidx.work.WorkManager> workManagerProvider;
    private final javax.inject.Provider<TendedDatabase> databaseProvider;
    private final javax.inject.Provider<com.google.gson.Gson> gsonProvider;

    public WorkSchedulerFactory(javax.inject.Provider<androidx.work.WorkManager> workManagerProvider, javax.inject.Provider<TendedDatabase> databaseProvider, javax.inject.Provider<com.google.gson.Gson> gsonProvider) {
        this.workManagerProvider = workManagerProvider;
        this.databaseProvider = databaseProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public WorkScheduler get() {
        return newInstance(workManagerProvider.get(), databaseProvider.get(), gsonProvider.get());
    }

    public static WorkScheduler newInstance(androidx.work.WorkManager workManager, TendedDatabase db, com.google.gson.Gson gson) {
        return new WorkScheduler(workManager, db, gson);
    }

    public static WorkSchedulerFactory create(javax.inject.Provider<androidx.work.WorkManager> workManagerProvider, javax.inject.Provider<TendedDatabase> databaseProvider, javax.inject.Provider<com.google.gson.Gson> gsonProvider) {
        return new WorkSchedulerFactory(workManagerProvider, databaseProvider, gsonProvider);

    }
}
