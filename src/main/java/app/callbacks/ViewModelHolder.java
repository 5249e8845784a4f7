package app.callbacks;

import androidx.lifecycle.z;

/**
 * Exposes a typed view model. T must extend androidx.lifecycle.z.
 */
public interface ViewModelHolder<T extends z> {
    T getViewModel();
}
