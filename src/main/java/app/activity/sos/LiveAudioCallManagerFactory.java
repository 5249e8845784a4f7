package app.activity.sos;

import android.content.Context;

import app.account.AuthSessionManager;
import app.account.VoiceTokenFetcher;

/**
 * Builds a fresh LiveAudioCallManager on every get(). The class itself does no caching.
 */
public final class LiveAudioCallManagerFactory implements e.b.d_2<LiveAudioCallManager> {
    private final g.a.a_2<Context> contextProvider;
    private final g.a.a_2<VoiceTokenFetcher> tokenFetcherProvider;
    private final g.a.a_2<AuthSessionManager> fcmStoreProvider;

    public LiveAudioCallManagerFactory(g.a.a_2<Context> contextProvider, g.a.a_2<VoiceTokenFetcher> tokenFetcherProvider, g.a.a_2<AuthSessionManager> fcmStoreProvider) {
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
    public static LiveAudioCallManagerFactory create(g.a.a_2<Context> contextProvider,
                                                     g.a.a_2<VoiceTokenFetcher> tokenFetcherProvider,
                                                     g.a.a_2<AuthSessionManager> fcmStoreProvider) {
        return new LiveAudioCallManagerFactory(contextProvider, tokenFetcherProvider, fcmStoreProvider);
    }
}
