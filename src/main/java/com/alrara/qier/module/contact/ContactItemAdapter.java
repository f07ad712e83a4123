/*
 * Feeds a sectioned contact list to a RecyclerView: each key in the DataSource's indexKeys becomes
 * a header row followed by that key's contacts, with no footers. Binding reads the shared
 * selection map to tick rows and show the chosen or only number. Each row tap goes to the listener
 * along with its section, position and contact. The DataSource can be swapped through updateList,
 * after which the caller has to notify the adapter itself.
 */
package com.alrara.qier.module.contact;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alrara.qier.R;
import com.alrara.qier.module.contact.modal.Contact;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.HashMap;

class ContactItemAdapter extends SectionedRecyclerViewAdapter<ContactHeaderHolder, ContactHolder, ContactHeaderHolder> {

    private DataSource dataSource;
    /**
     * Keyed by contact id; it is the map the caller passes in, so selections the caller records
     * show up the next time a row is bound.
     */
    private HashMap<String, SelectContact> selectedContacts;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int section, int position, Contact contact);
    }

    ContactItemAdapter(DataSource dataSource, HashMap<String, SelectContact> selectedContacts, OnItemClickListener listener) {
        this.dataSource = dataSource;
        this.selectedContacts = selectedContacts;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller must call a notify method afterwards, as
     * updateDataSource in the activity does with notifyDataSetChanged.
     */
    void updateList(DataSource dataSource) {
        this.dataSource = dataSource;

    }

    @Override
    protected int getSectionCount() {
        return dataSource.indexKeys.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        String indexKey = dataSource.indexKeys.get(section);
        // Every key listed in indexKeys needs a list in the map, or this size call fails.
        return dataSource.contacts.get(indexKey).size();
    }

    /**
     * No section has a footer, which is why the footer holder factory returns null and the footer
     * bind is empty.
     */
    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected ContactHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header_layout, parent, false);
        return new ContactHeaderHolder(v);
    }


    @Override
    protected ContactHeaderHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected ContactHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_layout, parent, false);
        ContactHolder holder = new ContactHolder(v);

        // Disabled and unclickable, the check box only displays the selection and does not take
        // taps for itself; the row's click listener handles them.
        CheckBox checkBox = v.findViewById(R.id.checkButton);
        checkBox.setEnabled(false);
        checkBox.setClickable(false);

        return holder;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(ContactHeaderHolder holder, int section) {
        String indexKey = dataSource.indexKeys.get(section);

        holder.indexKeyTextView.setText(indexKey);
    }

    @Override
    protected void onBindSectionFooterViewHolder(ContactHeaderHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(ContactHolder holder, int section, int position) {
        String indexKey = dataSource.indexKeys.get(section);
        Contact contact = dataSource.contacts.get(indexKey).get(position);

        holder.nameTextView.setText(contact.getName());
        SelectContact selectedContact = selectedContacts.get(contact.getId());
        holder.checkButton.setChecked(selectedContact != null);

        // Set on every bind because holders are recycled: a holder whose listener was cleared for
        // a contact with no numbers gets it back here.
        holder.itemView.setOnClickListener(new RowClickListener(section, position, contact));

        // Three cases: a selected contact shows its chosen number; an unselected one shows its
        // number if it has one, or a prompt to pick one if it has several; one with no numbers is
        // grayed, its number hidden and its tap disabled.
        if (selectedContact != null) {
            holder.nameTextView.setTextColor(Color.BLACK);
            holder.numberTextView.setVisibility(View.VISIBLE);
            holder.numberTextView.setText(selectedContact.getPhoneNumber());
        } else if (contact.getPhoneNumbers().length > 0) {
            holder.nameTextView.setTextColor(Color.BLACK);
            holder.numberTextView.setVisibility(View.VISIBLE);
            if (contact.getPhoneNumbers().length == 1) {
                holder.numberTextView.setText(contact.getPhoneNumbers()[0]);
            } else {
                holder.numberTextView.setText("请选择一个号码");
            }
        } else {
            holder.itemView.setOnClickListener(null);
            holder.nameTextView.setTextColor(Color.GRAY);
            holder.numberTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Captures section and position at bind time; the activity turns them into an adapter position
     * to refresh the row.
     */
    private class RowClickListener implements View.OnClickListener {

        private int section;
        private int position;
        private Contact contact;

        RowClickListener(int section, int position, Contact contact) {
            this.section = section;
            this.position = position;
            this.contact = contact;
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, section, position, contact);
        }
    }
}
