/*
 * Positive-button handler for the delete dialog: it reads the fragment and contact held by its
 * DeleteContactObserver and calls deleteContact.
 */
package app.profile.ui;

import android.content.DialogInterface;

class DeleteContactClickListener implements DialogInterface.OnClickListener {

    final DeleteContactObserver observer;

    DeleteContactClickListener(DeleteContactObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        observer.fragment.deleteContact(observer.contact);
    }
}
