package tended.tended.utils;

import androidx.lifecycle.r;

/**
 * A LiveData class that runs its defined logic from the {@link #d()} callback.
 *
 * @param <T> The type of the data held.
 */
public abstract class OnActiveLiveData<T> extends r<T> {

    @Override
    protected void d() {
        // The base behaviour runs first. onObserved then runs on every call, not just the first.
        super.d();
        onObserved();
    }

    /**
     * Called each time {@link #d()} runs.
     */
    protected abstract void onObserved();

}
