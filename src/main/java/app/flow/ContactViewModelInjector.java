/*
 * Sets the ViewModel factory field on a CreateContactFragment, reaching it from the same package.
 */
package app.flow;

import androidx.lifecycle.ViewModelProvider;

public final class ContactViewModelInjector {

    public static void injectViewModelFactory(CreateContactFragment fragment, ViewModelProvider.Factory factory) {
        fragment.viewModelFactory = factory;
    }
}
