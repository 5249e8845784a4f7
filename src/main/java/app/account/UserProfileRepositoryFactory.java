package app.account;

import androidx.work.WorkManager;

import app.api.ApiService;
import tended.tended.database.TendedDatabase;
import tended.tended.utils.UriFile;

/**
 * Keeps providers rather than instances. Each get() asks every provider again and builds a new
 * repository, so any sharing of dependencies is decided by the providers.
 */
public final class UserProfileRepositoryFactory implements e.b.d_2<UserProfileRepository> {
  private final g.a.a_2<TendedDatabase> databaseProvider;

  private final g.a.a_2<WorkManager> workManagerProvider;

  private final g.a.a_2<d.c.c.f_2> gsonProvider;

  private final g.a.a_2<UriFile> fileDirectoryProvider;

  private final g.a.a_2<ApiService> apiProvider;

  public UserProfileRepositoryFactory(
      g.a.a_2<TendedDatabase> databaseProvider,
      g.a.a_2<WorkManager> workManagerProvider,
      g.a.a_2<d.c.c.f_2> gsonProvider,
      g.a.a_2<UriFile> fileDirectoryProvider,
      g.a.a_2<ApiService> apiProvider) {
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.gsonProvider = gsonProvider;
    this.fileDirectoryProvider = fileDirectoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public UserProfileRepository get() {
    return newInstance(
        databaseProvider.get(),
        workManagerProvider.get(),
        gsonProvider.get(),
        fileDirectoryProvider.get(),
        apiProvider.get());
  }

  /**
   * Static entry point that only wraps the five providers. Nothing is resolved until get().
   */
  public static UserProfileRepositoryFactory create(
      g.a.a_2<TendedDatabase> databaseProvider,
      g.a.a_2<WorkManager> workManagerProvider,
      g.a.a_2<d.c.c.f_2> gsonProvider,
      g.a.a_2<UriFile> fileDirectoryProvider,
      g.a.a_2<ApiService> apiProvider) {
    return new UserProfileRepositoryFactory(
        databaseProvider, workManagerProvider, gsonProvider, fileDirectoryProvider, apiProvider);
  }

  /**
   * Gives code outside the package access to the package-private constructor, bypassing the
   * providers entirely.
   */
  public static UserProfileRepository newInstance(
      TendedDatabase db,
      WorkManager workManager,
      d.c.c.f_2 gson,
      UriFile fileDirectory,
      ApiService api) {
    return new UserProfileRepository(db, workManager, gson, fileDirectory, api);
  }
}
