/*
 * Dagger factory for VoiceTokenFetcher: get resolves the ApiService provider and passes it to the
 * create overload that takes an ApiService.
 */
package app.account;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.api.ApiService;

public final class VoiceTokenFetcherFactory implements Factory<VoiceTokenFetcher> {
  private final Provider<ApiService> api;

  public VoiceTokenFetcherFactory(Provider<ApiService> api) {
    this.api = api;
  }

  /**
   * Overloaded with the Provider version below; this one builds the fetcher directly.
   */
  public static VoiceTokenFetcher create(ApiService api) {
    return new VoiceTokenFetcher(api);
  }

  public static VoiceTokenFetcherFactory create(Provider<ApiService> api) {
    return new VoiceTokenFetcherFactory(api);
  }
  
  @Override
  public VoiceTokenFetcher get() {
    return create(api.get());
  }
}
