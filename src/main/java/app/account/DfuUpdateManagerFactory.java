/*
 * Dagger factory for DfuUpdateManager. It keeps one Provider each for the database, WorkManager,
 * SharedPreferences, Context and Calendar. Each get() pulls one value from every provider and
 * constructs a new manager. Static create overloads build either a manager from ready values or a
 * factory from providers.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkManager;

import java.util.Calendar;

import dagger.internal.Factory;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;

public final class DfuUpdateManagerFactory implements Factory<DfuUpdateManager> {
  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Calendar> calendarProvider;

  public DfuUpdateManagerFactory(Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider, Provider<SharedPreferences> preferencesProvider,
      Provider<Context> contextProvider, Provider<Calendar> calendarProvider) {
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.calendarProvider = calendarProvider;
  }

  /**
   * The Context is used only by the manager's constructor to look up the connectivity service. The
   * Calendar handed over here is then shared and mutated by that manager's date checks.
   */
  @Override
  public DfuUpdateManager get() {
    return create(databaseProvider.get(), workManagerProvider.get(), preferencesProvider.get(), contextProvider.get(), calendarProvider.get());
  }

  /**
   * Public route to the manager's constructor with values already resolved.
   */
  public static DfuUpdateManager create(TendedDatabase database, WorkManager workManager, SharedPreferences preferences, Context context, Calendar calendar) {
    return new DfuUpdateManager(database, workManager, preferences, context, calendar);
  }

  public static DfuUpdateManagerFactory create(Provider<TendedDatabase> databaseProvider, Provider<WorkManager> workManagerProvider, Provider<SharedPreferences> preferencesProvider, Provider<Context> contextProvider, Provider<Calendar> calendarProvider) {
    return new DfuUpdateManagerFactory(databaseProvider, workManagerProvider, preferencesProvider, contextProvider, calendarProvider);
  }
}
