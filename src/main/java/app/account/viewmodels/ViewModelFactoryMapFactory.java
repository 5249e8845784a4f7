package app.account.viewmodels;

import java.util.Map;

/**
 * Every get() builds a new ViewModelFactoryMap around the map supplied at that call.
 */
public final class ViewModelFactoryMapFactory implements e.b.d_2<ViewModelFactoryMap> {
    private final g.a.a_2<Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>>> creatorsProvider;

    public ViewModelFactoryMapFactory(g.a.a_2<Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>>> creatorsProvider) {
        this.creatorsProvider = creatorsProvider;
    }

    @Override
    public ViewModelFactoryMap get() {
        return newInstance(creatorsProvider.get());
    }

    public static ViewModelFactoryMap newInstance(Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>> creators) {
        return new ViewModelFactoryMap(creators);
    }

    /**
     * Wraps the map provider. The map is read only when get() is called.
     */
    public static ViewModelFactoryMapFactory create(g.a.a_2<Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>>> creatorsProvider) {
        return new ViewModelFactoryMapFactory(creatorsProvider);

    }
}
