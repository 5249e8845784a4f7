package app.account.viewmodels;

import java.util.Map;

/**
 * Creates view models from a map of class to provider. An exact class match is tried before any
 * subtype match.
 */
public class ViewModelFactoryMap implements androidx.lifecycle.a0.b_2 {
    private final Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>> creators;

    public ViewModelFactoryMap(Map<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>> creators) {
        this.creators = creators;
    }

    @Override
    public <T extends androidx.lifecycle.z> T a(Class<T> modelClass) {
        g.a.a_2<? extends androidx.lifecycle.z> creator = creators.get(modelClass);
        if (creator == null) {
            // Fall back to the first registered class that is a subtype of the requested one
            for (Map.Entry<Class<? extends androidx.lifecycle.z>, g.a.a_2<androidx.lifecycle.z>> entry : creators.entrySet()) {
                // When several registered classes match, the map's iteration order decides which
                // one wins.
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }

        // With no exact or subtype match, this throws IllegalArgumentException naming the
        // requested class.
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }

        // Provider exceptions are rethrown wrapped in RuntimeException. The cast is unchecked, so
        // a provider of the wrong type fails later, at the caller.
        try {
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
