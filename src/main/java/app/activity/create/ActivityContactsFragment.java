/*
 * Lets the user choose which saved emergency contacts belong to the activity being built in a
 * multi-page flow. The view model's contact list feeds a selectable adapter, and selectedContacts
 * holds the user's picks. onFlowShown seeds the picks from the flow data, each row tap toggles one
 * pick, and isSelected checks the picks against a resource limit before writing them back to the
 * flow data. The picks survive recreation through the saved-state bundle. The view model is
 * created in onCreate, which runs before onCreateView subscribes to its list.
 */
package app.activity.create;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

import app.di.ComponentMarker;
import app.auth.EmergencyContact;
import app.flow.CreateContactFragment;
import app.flow.FlowFragment;
import app.account.viewmodels.ItemListViewModel;

import tended.tended.R;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.ActivityData;
import tended.tended.utils.ContactSelectAdapter;
import tended.tended.utils.EditLauncher;

@ComponentMarker
public class ActivityContactsFragment extends FlowFragment implements View.OnClickListener {
    private ItemListViewModel contactsViewModel;
    private ContactSelectAdapter contactsAdapter;
    private TextView noContactsLabel;
    /**
     * The user's current picks, shared by the adapter callbacks, onFlowShown, isSelected and the
     * saved-state methods. An empty list means nothing is picked yet, and that is also the only
     * case in which onFlowShown copies contacts in from the flow data.
     */
    private ArrayList<EmergencyContact> selectedContacts = new ArrayList<>();
    /**
     * Package-visible so ContactsFragmentBinder in the same package can assign it; it is read once
     * in onCreate.
     */
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Does nothing while the fragment has no context, so a click that arrives after detaching
     * starts no screen.
     */
    private void openContactPicker() {
        Context context = getContext();
        if (context != null) {
            EditLauncher.startEdit(CreateContactFragment.class, context);
        }
    }

    private void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_create_activity_contacts;
    }

    @Override
    public int getTitleResId() {
        return R.string.contacts;
    }

    /**
     * Next is turned off first and turned back on at the end only if at least one contact is
     * picked.
     */
    @Override
    public void onFlowShown() {
        View v = getView();
        if (v == null) return;

        if(flowListener == null) return;

        flowListener.setNextEnabled(false);
        Activity activity = ((ActivityData) flowListener.getFlowData()).buildActivity(Activity.class);
        List<EmergencyContact> emergencyContacts = activity.getItems();
        flowListener.setHeader(activity);
        if (emergencyContacts != null && !emergencyContacts.isEmpty()) {
            // Seeds only when nothing is picked yet. Picks the user already made, or picks
            // restored from saved state, are not overwritten each time the page is shown again.
            if (selectedContacts.isEmpty()) {
                selectedContacts.addAll(emergencyContacts);
            }
        }
        // Pushes the picks to the adapter so that rows for picked contacts render as selected.
        contactsAdapter.setSelected(selectedContacts);
        flowListener.setNextEnabled(!selectedContacts.isEmpty());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null && getContext() != null && getActivity() != null) {
            noContactsLabel = v.findViewById(R.id.noContactsLabel);

            RecyclerView recyclerView = v.findViewById(R.id.contactList);
            recyclerView.setHasFixedSize(true);

            // The delete callback is left empty, so this page only reacts to selection.
            contactsAdapter = new ContactSelectAdapter(new ContactSelectAdapter.ContactListener() {
                @Override
                public void onContactDeleted(EmergencyContact contact) {
                }

                @Override
                public void onContactSelected(EmergencyContact contact) {
                    // Toggle the contact's selection
                    if (!selectedContacts.contains(contact)) {
                        selectedContacts.add(contact);
                    } else {
                        selectedContacts.remove(contact);
                    }
                    // Re-checked after every toggle, so Next turns off as soon as the last pick is
                    // removed.
                    flowListener.setNextEnabled(!selectedContacts.isEmpty());
                }
            }, R.layout.cardview_activity_contact_list);
            recyclerView.setAdapter(contactsAdapter);
            // Turning off change animations stops a row from cross-fading when a toggle rebinds
            // it. The cast assumes the default item animator.
            if (recyclerView.getItemAnimator() != null) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            v.findViewById(R.id.contactAddButton).setOnClickListener(this);
        }

        // Bound to the view's lifecycle, so each recreated view gets one fresh observer and the
        // old one is dropped.
        contactsViewModel.getItems().observe(getViewLifecycleOwner(),
                new Observer<List<EmergencyContact>>() {
                    @Override
                    public void onChanged(List<EmergencyContact> contacts) {
                        if (contacts != null) {
                            contactsAdapter.setContacts(contacts);
                            // Selections are reapplied after every list update so picks stay
                            // checked when the adapter receives new contacts.
                            contactsAdapter.setSelected(selectedContacts);
                        }
                        // A null list leaves the adapter's earlier contacts in place but still
                        // shows the empty label.
                        noContactsLabel.setVisibility(contacts == null || contacts.isEmpty() ?
                                View.VISIBLE : View.GONE);
                    }
                });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ItemListViewModel.class);
    }

    /**
     * Only the valid branch writes the picks to the flow data and returns true. For example, with
     * a limit of 5, six picks show the plural toast formatted with 5 and keep the user on this
     * page.
     */
    @Override
    public boolean isSelected() {
        View v = getView();
        if (v == null) {
            return false;
        }

        Resources resources = getResources();
        int maxContacts = resources.getInteger(R.integer.max_contacts_per_activity);

        Context context;
        String msg;

        if (selectedContacts.isEmpty()) {
            context = v.getContext();
            msg = getString(R.string.no_contacts_selected);
        } else if (selectedContacts.size() <= maxContacts) {
            if(flowListener != null) {
                ((ActivityData) flowListener.getFlowData()).setItems(selectedContacts);
            } else {
                // With no flow listener the picks cannot be stored, so the page reports that it is
                // not done, without a toast.
                return false;
            }
            return true;
        } else {
            context = v.getContext();
            // maxContacts is passed both as the plural quantity and as the format argument.
            msg = resources.getQuantityString(R.plurals.exceeded_max_contacts_per_activity, maxContacts, maxContacts);
        }
        showToast(context, msg);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read back in onViewStateRestored.
        outState.putParcelableArrayList("selected_contacts", selectedContacts);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saved picks replace the current list in place. A bundle without the key leaves the current
     * picks untouched.
     */
    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        if (state != null) {
            ArrayList<EmergencyContact> savedContacts =
                    state.getParcelableArrayList("selected_contacts");
            if (savedContacts != null) {
                selectedContacts.clear();
                selectedContacts.addAll(savedContacts);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button registers this listener.
        if (v.getId() == R.id.contactAddButton) {
            openContactPicker();
        }
    }
}
