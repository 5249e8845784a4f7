/*
 * Dagger factory that builds a new ItemListViewModel from the ContactRepository provider on each
 * get call. The static create and newInstance build the factory or the view model directly.
 */
package app.account.viewmodels;

import javax.inject.Provider;

import app.account.ContactRepository;
import dagger.internal.Factory;

public final class ItemListViewModelFactory implements Factory<ItemListViewModel> {
  private final Provider<ContactRepository> service;

  public ItemListViewModelFactory(Provider<ContactRepository> service) {
    this.service = service;
  }

  public static ItemListViewModel newInstance(ContactRepository service) {
    return new ItemListViewModel(service);
  }

  public static ItemListViewModelFactory create(Provider<ContactRepository> service) {
    return new ItemListViewModelFactory(service);
  }

  @Override
  public ItemListViewModel get() {
    return newInstance(service.get());
  }
}
