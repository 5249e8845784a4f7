package app.activity.sos;

import android.content.Context;

import app.account.AuthSessionManager;
import app.account.VoiceTokenFetcher;

/**
 * Builds a fresh LiveAudioCallManager on every get(). The class itself does no caching.
 */
public final class LiveAudioCallManagerFactory implements dagger.internal.Factory<LiveAudioCallManager> {
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<VoiceTokenFetcher> tokenFetcherProvider;
    private final javax.inject.Provider<AuthSessionManager> fcmStoreProvider;

    public LiveAudioCallManagerFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<VoiceTokenFetcher> tokenFetcherProvider, javax.inject.Provider<AuthSessionManager> fcmStoreProvider) {
        this.contextProvider = contextProvider;
        this.tokenFetcherProvider = tokenFetcherProvider;
        this.fcmStoreProvider = fcmStoreProvider;
    }

    @Override
    public LiveAudioCallManager get() {
        return newInstance(contextProvider.get(), tokenFetcherProvider.get(), fcmStoreProvider
            .get());
    }

    /**
     * Creates a manager directly from instances rather than from providers.
     */
    public static LiveAudioCallManager newInstance(Context context,
                                                   VoiceTokenFetcher tokenFetcher,
                                                   AuthSessionManager fcmStore) {
        return new LiveAudioCallManager(context, tokenFetcher, fcmStore);
    }

    /**
     * Wraps the given providers. No provider is read until get() is called.
     */
    public static LiveAudioCallManagerFactory create(javax.inject.Provider<Context> contextProvider,
                                                     javax.inject.Provider<VoiceTokenFetcher> tokenFetcherProvider,
                                                     javax.inject.Provider<AuthSessionManager> fcmStoreProvider) {
        return new LiveAudioCallManagerFactory(contextProvider, tokenFetcherProvider, fcmStoreProvider);
    }
}
