package app.callbacks;

import androidx.lifecycle.ViewModel;

/**
 * Exposes a typed view model. T must extend androidx.lifecycle.ViewModel.
 */
public interface ViewModelHolder<T extends ViewModel> {
    T getViewModel();
}
