/*
 * Supplies a UriFile rooted in the app's internal files directory. get() resolves the context and
 * passes it to ServiceModule.provideFileStore.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import tended.tended.utils.UriFile;

public final class FileStoreFactory implements Factory<UriFile> {
    private final ServiceModule module;

    private final Provider<Context> contextProvider;

    public FileStoreFactory(ServiceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public UriFile get() {
        // A new UriFile is built on every call, since the module does new UriFile(...) each time.
        // Only the directory is shared.
        return provideFileStore(module, contextProvider.get());
    }

    public static FileStoreFactory create(ServiceModule module,
            Provider<Context> contextProvider) {
        return new FileStoreFactory(module, contextProvider);
    }

    /**
     * A null result throws a NullPointerException with the fixed message instead of reaching the
     * caller.
     */
    public static UriFile provideFileStore(ServiceModule module, Context contextProvider) {
        return Preconditions.checkNotNull(module.provideFileStore(contextProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
