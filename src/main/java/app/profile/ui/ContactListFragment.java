/*
 * Shows the emergency contacts from a view model borrowed from the parent fragment, opens an edit
 * screen to add a contact, and runs a delete check when a contact is picked. onAttach sets
 * viewModel, and it must run before onCreateView, which observes viewModel.getMemberships(). The
 * field is set only when the parent is a ProfileFragment. A picked contact goes to confirmDelete,
 * which hands the check result to DeleteContactObserver; that observer's dialog can call back into
 * deleteContact.
 */
package app.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

import app.account.viewmodels.MembershipViewModel;
import app.activitylist.ProfileFragment;
import app.auth.EmergencyContact;
import app.flow.CreateContactFragment;
import tended.tended.R;
import tended.tended.utils.ContactSelectAdapter;
import tended.tended.utils.EditLauncher;

public class ContactListFragment extends Fragment {

    private MembershipViewModel viewModel;
    private ContactSelectAdapter adapter;

    /**
     * Does nothing while getContext() is null.
     */
    private void openAddContact() {
        if (getContext() != null) {
            EditLauncher.startEdit(CreateContactFragment.class, getContext());
        }
    }

    /**
     * Package-private so DeleteContactClickListener can reach it once the user confirms. The
     * contact is passed on to viewModel.updateMembership.
     */
    void deleteContact(EmergencyContact ec) {
        viewModel.updateMembership(ec);
    }

    /**
     * The check runs only while an activity is attached. The same LiveData is given to the
     * observer so that it can detach itself after the first value, which limits each pick to one
     * dialog.
     */
    private void confirmDelete(EmergencyContact ec) {

        if (getActivity() == null) {
            return;
        }
        LiveData<Boolean> checkOperation = viewModel.checkMembership(ec);
        checkOperation.observe(getViewLifecycleOwner(), new DeleteContactObserver(this, checkOperation, ec));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);

        RecyclerView contactList = rootView.findViewById(R.id.profileContactList);
        contactList.setHasFixedSize(true);

        rootView.findViewById(R.id.addNewContactButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddContact();
            }
        });

        // Only selection does anything here: it starts the delete check, and onContactDeleted is
        // left empty.
        adapter = new ContactSelectAdapter(new ContactSelectAdapter.ContactListener() {
            @Override
            public void onContactSelected(EmergencyContact ec) {
                confirmDelete(ec);
            }

            @Override
            public void onContactDeleted(EmergencyContact ec) {
                //no-op
            }
        }, R.layout.cardview_profile_contact_list);
        contactList.setAdapter(adapter);

        // Change animations are turned off, so rows refreshed through setContacts are redrawn in
        // place without a cross-fade.
        if (contactList.getItemAnimator() != null) {
            ((SimpleItemAnimator) contactList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewModel.getMemberships().observe(getViewLifecycleOwner(), new Observer<List<EmergencyContact>>() {
            @Override
            public void onChanged(List<EmergencyContact> contacts) {
                // A null list is skipped, so the adapter keeps the contacts it already shows.
                if (contacts != null) {
                    adapter.setContacts(contacts);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any parent other than a ProfileFragment leaves viewModel unchanged, which is null on a
        // fresh instance.
        Fragment parent = getParentFragment();
        if (parent instanceof ProfileFragment) {
            viewModel = ((ProfileFragment) parent).getViewModel();
        }
    }
}
