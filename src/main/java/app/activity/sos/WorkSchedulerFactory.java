package app.activity.sos;

import tended.tended.database.TendedDatabase;

/**
 * Every get() builds a new WorkScheduler and reads each dependency from its provider at that
 * moment.
 */
public final class WorkSchedulerFactory implements e.b.d_2<WorkScheduler> {
    private final g.a.a_2<androidx.work.t> workManagerProvider;
    private final g.a.a_2<TendedDatabase> databaseProvider;
    private final g.a.a_2<d.c.c.f_2> gsonProvider;

    public WorkSchedulerFactory(g.a.a_2<androidx.work.t> workManagerProvider, g.a.a_2<TendedDatabase> databaseProvider, g.a.a_2<d.c.c.f_2> gsonProvider) {
        this.workManagerProvider = workManagerProvider;
        this.databaseProvider = databaseProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public WorkScheduler get() {
        return newInstance(workManagerProvider.get(), databaseProvider.get(), gsonProvider.get());
    }

    /**
     * Builds directly from ready dependencies, skipping the providers.
     */
    public static WorkScheduler newInstance(androidx.work.t workManager, TendedDatabase db, d.c.c.f_2 gson) {
        return new WorkScheduler(workManager, db, gson);
    }

    /**
     * Wraps the three providers. Nothing is resolved until get() is called.
     */
    public static WorkSchedulerFactory create(g.a.a_2<androidx.work.t> workManagerProvider, g.a.a_2<TendedDatabase> databaseProvider, g.a.a_2<d.c.c.f_2> gsonProvider) {
        return new WorkSchedulerFactory(workManagerProvider, databaseProvider, gsonProvider);

    }
}
