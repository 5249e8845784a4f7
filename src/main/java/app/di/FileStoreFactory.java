package app.di;

import android.content.Context;

import e.b.d_2;
import e.b.h_2;
import g.a.a_2;
import tended.tended.utils.UriFile;

/**
 * Supplies a UriFile rooted at the app's internal files directory.
 */
public final class FileStoreFactory implements d_2<UriFile> {
    private final ServiceModule module;

    private final a_2<Context> contextProvider;

    public FileStoreFactory(ServiceModule module, a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public UriFile get() {
        // Each call resolves the context again and constructs a new UriFile. No instance is kept
        // here.
        return provideFileStore(module, contextProvider.get());
    }

    public static FileStoreFactory create(ServiceModule module,
            a_2<Context> contextProvider) {
        return new FileStoreFactory(module, contextProvider);
    }

    public static UriFile provideFileStore(ServiceModule module, Context contextProvider) {
        return h_2.a(module.provideFileStore(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
