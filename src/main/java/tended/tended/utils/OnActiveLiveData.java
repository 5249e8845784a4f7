package tended.tended.utils;

import androidx.lifecycle.MutableLiveData;

/**
 * A LiveData class that runs its defined logic from the {@link #onActive()} callback.
 *
 * @param <T> The type of the data held.
 */
public abstract class OnActiveLiveData<T> extends MutableLiveData<T> {

    @Override
    protected void onActive() {
        // The base behaviour runs first. onObserved then runs on every call, not just the first.
        super.onActive();
        onObserved();
    }

    /**
     * Called each time {@link #onActive()} runs.
     */
    protected abstract void onObserved();

}
