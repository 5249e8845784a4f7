/*
 * Keeps an editable list of emergency contacts for the signup flow and mirrors it into the shared
 * RegistrationRequest.Builder through setSettings. Contacts are added or edited in
 * CreateContactFragment, which EditLauncher starts with request code 2, and they come back through
 * onActivityResult. Deletion goes through a confirmation dialog built by DeleteContactRunnable.
 * Every change ends in refreshContactList, which writes the list to the builder, toggles the empty
 * label, feeds the adapter and renumbers each contact's id to its position. onFlowShown reloads
 * the list from the builder, and isSelected writes it back, storing null when the list is empty.
 */
package app.signup;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.app.AlertDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.auth.EmergencyContact;
import app.auth.RegistrationRequest;
import app.flow.CreateContactFragment;
import app.flow.FlowFragment;

import tended.tended.R;
import tended.tended.utils.ContactSelectAdapter;
import tended.tended.utils.EditLauncher;

/**
 * Фрагмент со списком экстренных контактов и их добавлением.
 */
public class EmergencyContactListFragment
        extends FlowFragment
        implements View.OnClickListener {

    private TextView noContactsLabel;
    private ContactSelectAdapter contactAdapter;
    /**
     * This is the working list, replaced by a copy of the builder's list in onFlowShown. After
     * refreshContactList, each contact's id equals its index, and onActivityResult relies on that
     * to find the contact to update.
     */
    private ArrayList<EmergencyContact> contacts = new ArrayList<>();

    /**
     * Показывает диалог с запросом на удаление контакта.
     */
    static class DeleteContactRunnable implements Runnable {
        /**
         * The runnable keeps both the fragment and the contact, so the dialog's positive-button
         * listener can reach removeContact through it.
         */
        final EmergencyContactListFragment fragment;
        final EmergencyContact contact;

        DeleteContactRunnable(final EmergencyContactListFragment flow,
                              final EmergencyContact emergencyContact) {
            fragment = flow;
            contact = emergencyContact;
        }

        @Override
        public void run() {
            // The negative button has no listener, so cancelling only closes the dialog and leaves
            // the list unchanged.
            AlertDialog.Builder deleteAlert = new AlertDialog.Builder(fragment.getContext())
                    .setTitle(R.string.delete_contact)
                    .setMessage(fragment.getString(
                            R.string.delete_contact_confirmation_signup))
                    .setPositiveButton(R.string.delete,
                            new DeleteContactClickListener(this))
                    .setNegativeButton(R.string.cancel,
                            null);

            AlertDialog deleteContactDialog = deleteAlert.create();
            deleteContactDialog.show();
        }

        /**
         * Удаляет контакт при подтверждении в диалоге.
         */
        static class DeleteContactClickListener implements DialogInterface.OnClickListener {
            final DeleteContactRunnable deleteRunnable;

            DeleteContactClickListener(final DeleteContactRunnable runnable) {
                deleteRunnable = runnable;
            }

            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Removal happens only on the positive button.
                deleteRunnable.fragment.removeContact(deleteRunnable.contact);
            }
        }
    }

    /**
     * The refresh after removal shifts later contacts down. Example: with ids 0, 1 and 2, removing
     * id 1 renumbers the former id 2 to 1.
     */
    private void removeContact(final EmergencyContact contact) {
        contacts.remove(contact);
        refreshContactList();
    }

    private void requestDelete(final EmergencyContact contact) {
        // Returns without a dialog when the fragment has no activity, because the runnable is
        // posted to the UI thread through that activity and builds the dialog from the fragment's
        // context.
        if (getActivity() == null) return;
        DeleteContactRunnable deleteContactRunnable = new DeleteContactRunnable(this, contact);
        getActivity().runOnUiThread(deleteContactRunnable);
    }

    private void openNewContactForm() {
        Bundle b = new Bundle();
        // The add and edit forms both use request code 2, so onActivityResult tells them apart by
        // the returned contact's id rather than by the code.
        b.putBoolean("creating_temporary_contact", true);

        EditLauncher.startEditForResult(CreateContactFragment.class,
                this,
                2,
                b);
    }

    private void updateContact(int position, EmergencyContact modifiedContact) {
        // The position comes from the returned contact's id, and a position at or past the end of
        // the list is ignored. Only the name and phone number are copied onto the existing object,
        // so the list keeps its own instance.
        if (position < contacts.size()) {
            contacts.get(position).setName(modifiedContact.getName());
            contacts.get(position).setPhoneNumber(modifiedContact.getPhoneNumber());
        }
    }

    private void openEditContactForm(final EmergencyContact contact) {
        Bundle b = new Bundle();
        b.putParcelable("contact_object", contact);
        b.putBoolean("creating_temporary_contact", true);

        EditLauncher.startEditForResult(CreateContactFragment.class,
                this,
                2,
                b);
    }

    private void refreshContactList() {
        if (contacts == null) return;
        // Writes the list into the builder on every refresh, so the builder holds the current
        // contacts after each add, edit or delete.
        if (flowListener != null) {
            RegistrationRequest.Builder builder = (RegistrationRequest.Builder)
                    flowListener.getFlowData();
            builder.setSettings(contacts);
        }

        int visibility = (contacts.isEmpty()) ? View.VISIBLE : View.GONE;
        noContactsLabel.setVisibility(visibility);

        contactAdapter.setContacts(contacts);

        // Ids are reset to list positions after each change. updateContact uses these ids as
        // indices, so this step has to follow every add or removal.
        for (int index = 0; index < contacts.size(); ++index) {
            contacts.get(index).setId(index);
        }
    }

    @Override
    public int getButtonTextResId() {
        return R.string.complete;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_signup_emergency_contact_list;
    }

    @Override
    public Integer getSubtitleResId() {
        return 0;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public boolean allScanPrerequisitesMet() {
        return true;
    }

    @Override
    public void onFlowShown() {
        super.onFlowShown();
        if (flowListener == null) return;
        List<EmergencyContact> previousContacts = (List<EmergencyContact>)
                ((RegistrationRequest.Builder)
                        flowListener.getFlowData()).getSettings();
        // The copy gives local adds and removals a list of their own to work on.
        // refreshContactList then stores that copy back in the builder.
        if (previousContacts != null) {
            // This replaces the local list with the builder's contents every time onFlowShown
            // finds saved contacts.
            contacts = new ArrayList<>(previousContacts); // create mutable ArrayList copy

            refreshContactList();
        }
        // Next is always enabled because an empty contact list is accepted; isSelected stores it
        // as null.
        flowListener.setNextEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The empty label and the adapter are assigned only here, inside this view check, and
        // refreshContactList uses both.
        if (view != null) {
            Button addContactButton = view.findViewById(R.id.contactAddButton);
            addContactButton.setOnClickListener(this);
            noContactsLabel = view.findViewById(R.id.noContactsLabel);

            contactAdapter = new ContactSelectAdapter(new ContactSelectAdapter.ContactListener() {
                @Override
                public void onContactSelected(final EmergencyContact contact) {
                    requestDelete(contact);
                }

                @Override
                public void onContactDeleted(final EmergencyContact contact) {
                    openEditContactForm(contact);
                }
            }, R.layout.cardview_profile_contact_list);

            RecyclerView contactList = view.findViewById(R.id.contactList);
            contactList.setAdapter(contactAdapter);
            contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        return view;
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent intent) {
        // Only request code 2 with result code 0 is handled. A returned contact whose id is -1 is
        // appended; any other id is taken as its list position, so id 1 overwrites the name and
        // phone of the second contact. The list is refreshed whenever the result carries extras,
        // even when they hold no contact.
        if (requestCode == 2 && resultCode == 0) {
            if (intent == null) return;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                EmergencyContact addedContact = bundle.getParcelable("contact_object");
                if (addedContact != null) {
                    if(addedContact.getId() != -1) {
                        updateContact(addedContact.getId(), addedContact);
                    } else {
                        contacts.add(addedContact);
                    }
                }
                refreshContactList();
            }
        }
    }

    @Override
    public boolean isSelected() {
        boolean selected = false;
        if (flowListener != null) {
            List<EmergencyContact> previousContacts = null;
            // An empty list goes to the builder as null rather than as an empty list. The step
            // reports selected whenever a flow listener exists.
            if (!contacts.isEmpty()) previousContacts = contacts;

            ((RegistrationRequest.Builder)
                    flowListener.getFlowData()).setSettings((ArrayList<EmergencyContact>) previousContacts);
            selected = true;
        }
        return selected;
    }

    @Override
    public void onClick(final View v) {
        boolean isAddContactEvent = v.getId() == R.id.contactAddButton;
        // Only the add button opens the new-contact form; clicks from any other view are ignored.
        if (isAddContactEvent) openNewContactForm();
    }
}
