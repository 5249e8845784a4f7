/*
 * Lists EmergencyContact rows with name and number. Tapping a row toggles its radio button, and an
 * optional delete button reports a removal request. The selection is kept as a list of adapter
 * positions, selectedPositions, which onBindViewHolder reads to check or clear each button. A row
 * tap goes from ContactViewHolder through rowListener, which tells contactListener the contact and
 * toggles the position in selectedPositions, while the holder flips its own button at once.
 * setSelected replaces the selection from contact objects, and setContacts copies in a new list
 * and rebinds all rows.
 */
package tended.tended.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.auth.EmergencyContact;
import tended.tended.R;

/**
 * A recyclerView implementation of a radio button list
 */
public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.ContactViewHolder>{

    private List<EmergencyContact> contacts = new ArrayList<>();
    /**
     * Holds positions into contacts, not the contacts themselves, so they stay meaningful only
     * while the list keeps its order.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ContactListener contactListener;
    /**
     * Layout for every row; it must hold a view with id contactCardView and may also hold a radio
     * button and a delete button.
     */
    private Integer layoutResId;
    private ContactViewHolder.RowListener rowListener;

    public ContactSelectAdapter(ContactListener listener, int actionResId) {
        this.contactListener = listener;
        this.layoutResId = actionResId;

        rowListener = new ContactViewHolder.RowListener() {
            @Override
            public void onRowClick(int position) {
                // The listener is told on both select and deselect, before the stored state
                // changes.
                contactListener.onContactSelected(contacts.get(position));
                // indexOf on an Integer list compares by value, and selectedIndex is an int, so
                // the remove below drops the entry at that index rather than searching for the
                // value. Example: with selectedPositions [4, 1], tapping row 1 finds index 1 and
                // leaves [4].
                int selectedIndex = selectedPositions.indexOf(position);
                if(selectedIndex == -1) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(selectedIndex);
                }
            }

            @Override
            public void onDeleteClick(int position) {
                contactListener.onContactDeleted(contacts.get(position));
            }
        };
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Example: with contacts [A, B, C], selection [0] and input [C], row 0 is refreshed, the list
     * is cleared, and C's position 2 is added and refreshed. Input contacts not found in the list
     * are skipped.
     */
    public void setSelected(List<EmergencyContact> input) {
        for(Integer oldPosition : selectedPositions) {
            // Old positions past the current end are skipped, so no refresh is requested for a row
            // that no longer exists.
            if(oldPosition < contacts.size()) {
                notifyItemChanged(oldPosition);
            }
        }
        selectedPositions.clear();
        for(EmergencyContact contact : input) {
            // Matches by equals, so the input contacts need not be the same objects as those in
            // the list.
            int inputPosition = contacts.indexOf(contact);
            if(inputPosition != -1) {
                selectedPositions.add(inputPosition);
                notifyItemChanged(inputPosition);
            }
        }
    }

    @Override
    public void onBindViewHolder(ContactSelectAdapter.ContactViewHolder holder, int position) {
        EmergencyContact model = contacts.get(position);
        holder.nameView.setText(model.getName());
        holder.numberView.setText(model.getPhoneNumber());
        // Layouts without a radio button show only the name and number.
        if(holder.selectBox != null) {
            holder.selectBox.setChecked(selectedPositions.contains(position));
        }
    }

    /**
     * inflate view holder resources
     */
    @Override
    public ContactSelectAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ContactSelectAdapter.ContactViewHolder(view, rowListener);
    }

    public void setContacts(List<EmergencyContact> list) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter.
        this.contacts.clear();
        this.contacts.addAll(list);
        notifyDataSetChanged();
    }

    public interface ContactListener {
        void onContactSelected(EmergencyContact contact);
        void onContactDeleted(EmergencyContact contact);
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private WeakReference<RowListener> listenerRef;

        TextView nameView;
        TextView numberView;
        CardView card;
        RadioButton selectBox;

        ContactViewHolder(final View view, RowListener listener) {
            super(view);

            this.listenerRef = new WeakReference<>(listener);
            card = view.findViewById(R.id.contactCardView);
            selectBox = view.findViewById(R.id.contactSelectButton);
            nameView = view.findViewById(R.id.contactNameText);
            numberView = view.findViewById(R.id.contactNumberText);

            // Row taps are taken on the card view found by id.
            card.setOnClickListener(this);

            // The delete handler is attached only when the layout has a delete button.
            if(view.findViewById(R.id.deleteContactButton) != null) {
                view.findViewById(R.id.deleteContactButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listenerRef.get().onDeleteClick(position);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener updates selectedPositions, and the button below is flipped directly
            // instead of rebinding the row; the two stay in step as long as they agreed before the
            // tap.
            listenerRef.get().onRowClick(position);
            if(selectBox != null) {
                selectBox.setChecked(!selectBox.isChecked());
            }
        }

        public interface RowListener {
            void onRowClick(int position);
            void onDeleteClick(int position);
        }
    }
}
