/*
 * Creates ViewModels for ViewModelProvider by looking up the requested class in a
 * class-to-Provider map supplied by dependency injection. An exact key match is used first;
 * failing that, the first registered key that is a subtype of the requested class is used, in the
 * map's iteration order. A class with no match raises IllegalArgumentException.
 */
package app.account.viewmodels;

import java.util.Map;

public class ViewModelFactoryMap implements androidx.lifecycle.ViewModelProvider.Factory {
    private final Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>> creators;

    public ViewModelFactoryMap(Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>> creators) {
        this.creators = creators;
    }

    @Override
    public <T extends androidx.lifecycle.ViewModel> T create(Class<T> modelClass) {
        javax.inject.Provider<? extends androidx.lifecycle.ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            // Fall back to the first registered class that is a subtype of the requested one
            for (Map.Entry<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>> entry : creators.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }

        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }

        try {
            // The unchecked cast relies on each entry's Provider producing an instance of its key
            // class. Any exception thrown while creating it is rethrown wrapped in a
            // RuntimeException.
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
