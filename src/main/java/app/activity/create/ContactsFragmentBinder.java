package app.activity.create;

import androidx.lifecycle.ViewModelProvider;

/**
 * Must run before onCreate, which passes this factory to ViewModelProviders.
 */
public final class ContactsFragmentBinder {
    // Sets the injected view model factory on the fragment
    public static void injectViewModelFactory(ActivityContactsFragment fragment, ViewModelProvider.Factory viewModelFactory) {
        fragment.viewModelFactory = viewModelFactory;
    }
}
