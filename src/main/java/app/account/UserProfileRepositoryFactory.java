/*
 * Dagger factory for UserProfileRepository. get() reads the database, WorkManager, Gson, file
 * directory and API from their providers on each call and passes them to newInstance, which calls
 * the package-private constructor.
 */
package app.account;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;

import androidx.work.WorkManager;

import app.api.ApiService;
import tended.tended.database.TendedDatabase;
import tended.tended.utils.UriFile;

public final class UserProfileRepositoryFactory implements Factory<UserProfileRepository> {
  private final Provider<TendedDatabase> databaseProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<UriFile> fileDirectoryProvider;

  private final Provider<ApiService> apiProvider;

  public UserProfileRepositoryFactory(
      Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<UriFile> fileDirectoryProvider,
      Provider<ApiService> apiProvider) {
    this.databaseProvider = databaseProvider;
    this.workManagerProvider = workManagerProvider;
    this.gsonProvider = gsonProvider;
    this.fileDirectoryProvider = fileDirectoryProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * Each call returns a new repository; its constructor takes the dao from the database it is
   * given.
   */
  @Override
  public UserProfileRepository get() {
    return newInstance(
        databaseProvider.get(),
        workManagerProvider.get(),
        gsonProvider.get(),
        fileDirectoryProvider.get(),
        apiProvider.get());
  }

  public static UserProfileRepositoryFactory create(
      Provider<TendedDatabase> databaseProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<UriFile> fileDirectoryProvider,
      Provider<ApiService> apiProvider) {
    return new UserProfileRepositoryFactory(
        databaseProvider, workManagerProvider, gsonProvider, fileDirectoryProvider, apiProvider);
  }

  /**
   * Public and static so code outside app.account can construct the repository despite its
   * package-private constructor.
   */
  public static UserProfileRepository newInstance(
      TendedDatabase db,
      WorkManager workManager,
      Gson gson,
      UriFile fileDirectory,
      ApiService api) {
    return new UserProfileRepository(db, workManager, gson, fileDirectory, api);
  }
}
