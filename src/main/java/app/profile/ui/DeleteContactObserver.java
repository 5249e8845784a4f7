/*
 * Takes the first result of a membership check and shows a delete dialog for the stored contact.
 * It removes itself from data on that first value, so later emissions show nothing more.
 */
package app.profile.ui;

import android.app.AlertDialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.auth.EmergencyContact;
import tended.tended.R;

class DeleteContactObserver implements Observer<Boolean> {

    final ContactListFragment fragment;
    final LiveData data;
    final EmergencyContact contact;

    DeleteContactObserver(ContactListFragment fragment, LiveData data, EmergencyContact contact) {
        this.fragment = fragment;
        this.data = data;
        this.contact = contact;
    }

    @Override
    public void onChanged(Boolean activeExists) {
        // Detaching before building the dialog keeps it to one dialog per check, even if the
        // LiveData emits again.
        data.removeObserver(this);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.delete_contact);

        // When true, the dialog shows only an explanation and an OK button with no action, so
        // nothing is deleted. When false, it offers Delete, which is wired to
        // DeleteContactClickListener, and Cancel.
        if (activeExists) {
            dialogBuilder.setMessage(R.string.delete_contact_activity_active)
                    .setPositiveButton(R.string.ok, null);
        } else {
            dialogBuilder.setMessage(R.string.delete_contact_confirmation)
                    .setPositiveButton(R.string.delete, new DeleteContactClickListener(this))
                    .setNegativeButton(R.string.cancel, null);
        }

        dialogBuilder.create().show();
    }
}
