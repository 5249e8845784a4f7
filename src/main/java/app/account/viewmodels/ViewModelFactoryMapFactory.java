/*
 * Dagger factory that builds a ViewModelFactoryMap from a provider of the class-to-Provider map.
 * Each get resolves the map provider and wraps the result in a new ViewModelFactoryMap; the static
 * newInstance and create build the map-backed factory or this factory directly.
 */
package app.account.viewmodels;

import java.util.Map;

public final class ViewModelFactoryMapFactory implements dagger.internal.Factory<ViewModelFactoryMap> {
    private final javax.inject.Provider<Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>>> creatorsProvider;

    public ViewModelFactoryMapFactory(javax.inject.Provider<Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override
    public ViewModelFactoryMap get() {
        // The map is resolved on each get, not when this factory is constructed.
        return newInstance(creatorsProvider.get());
    }

    public static ViewModelFactoryMap newInstance(Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>> creators) {
        return new ViewModelFactoryMap(creators);
    }

    public static ViewModelFactoryMapFactory create(javax.inject.Provider<Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>>> creatorsProvider) {
        return new ViewModelFactoryMapFactory(creatorsProvider);

    }
}
