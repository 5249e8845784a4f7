/*
 * Dagger factory for ItemViewModel: it holds providers for the profile repository, the reading
 * repository and DfuUpdateManager, and on each get() fetches one of each and builds a new view
 * model through newInstance. Because ItemViewModel subscribes to its repositories in its
 * constructor, every get() also starts fresh subscriptions.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.DfuUpdateManager;
import app.account.ReadingRepository;
import app.account.UserProfileRepository;
import dagger.internal.Factory;

public final class ItemViewModelFactory implements Factory<ItemViewModel> {
  private final Provider<UserProfileRepository> profileRepositoryProvider;

  private final Provider<ReadingRepository> itemRepositoryProvider;

  private final Provider<DfuUpdateManager> itemCounterProvider;

  public ItemViewModelFactory(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<ReadingRepository> itemRepositoryProvider,
      Provider<DfuUpdateManager> itemCounterProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.itemCounterProvider = itemCounterProvider;
  }

  @Override
  public ItemViewModel get() {
    // Arguments follow the constructor order: profile repository, reading repository, then
    // DfuUpdateManager; all three types differ, so a wrong order fails to compile.
    return newInstance(
        profileRepositoryProvider.get(),
        itemRepositoryProvider.get(),
        itemCounterProvider.get());
  }

  public static ItemViewModelFactory create(
      Provider<UserProfileRepository> profileRepositoryProvider,
      Provider<ReadingRepository> itemRepositoryProvider,
      Provider<DfuUpdateManager> itemCounterProvider) {
    // Only stores the providers; nothing is resolved until get() is called.
    return new ItemViewModelFactory(
        profileRepositoryProvider, itemRepositoryProvider, itemCounterProvider);
  }

  /** Proxies {@link ItemViewModel#ItemViewModel(UserProfileRepository, ReadingRepository, DfuUpdateManager)}. */
  public static ItemViewModel newInstance(
      UserProfileRepository profileRepository,
      ReadingRepository itemRepository,
      DfuUpdateManager itemCounter) {
    return new ItemViewModel(profileRepository, itemRepository, itemCounter);
  }
}
