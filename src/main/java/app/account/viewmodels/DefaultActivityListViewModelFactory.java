/*
 * Dagger factory that builds a new DefaultActivityListViewModel from the repository provider on
 * each get call. The static create and newInstance build the factory or the view model directly.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.DefaultActivityRepository;
import dagger.internal.Factory;

public final class DefaultActivityListViewModelFactory implements Factory<DefaultActivityListViewModel> {
  private final Provider<DefaultActivityRepository> repository;

  public DefaultActivityListViewModelFactory(Provider<DefaultActivityRepository> repository) {
    this.repository = repository;
  }

  public static DefaultActivityListViewModel newInstance(DefaultActivityRepository repository) {
    return new DefaultActivityListViewModel(repository);
  }

  public static DefaultActivityListViewModelFactory create(Provider<DefaultActivityRepository> repository) {
    return new DefaultActivityListViewModelFactory(repository);
  }

  @Override
  public DefaultActivityListViewModel get() {
    return newInstance(repository.get());
  }
}
