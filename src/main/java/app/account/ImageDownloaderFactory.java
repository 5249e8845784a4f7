/*
 * Dagger factory for ImageDownloader. It keeps providers for the storage directory and the
 * database and builds a new downloader from both on every get(). Static create overloads take
 * either values or providers.
 */
package app.account;

import dagger.internal.Factory;
import javax.inject.Provider;
import tended.tended.database.TendedDatabase;
import tended.tended.utils.UriFile;

public final class ImageDownloaderFactory implements Factory<ImageDownloader> {
  private final Provider<UriFile> storageDirectoryProvider;

  private final Provider<TendedDatabase> databaseProvider;

  public ImageDownloaderFactory(Provider<UriFile> storageDirectoryProvider,
      Provider<TendedDatabase> databaseProvider) {
    this.storageDirectoryProvider = storageDirectoryProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ImageDownloader get() {
    return create(storageDirectoryProvider.get(), databaseProvider.get());
  }

  /**
   * Public route to ImageDownloader's package-private constructor.
   */
  public static ImageDownloader create(UriFile storageDirectory, TendedDatabase database) {
    return new ImageDownloader(storageDirectory, database);
  }

  public static ImageDownloaderFactory create(Provider<UriFile> storageDirectoryProvider, Provider<TendedDatabase> databaseProvider) {
    return new ImageDownloaderFactory(storageDirectoryProvider, databaseProvider);
  }
}
