/*
 * Builds the contact list in two queries. Phone rows are first grouped into a list of numbers for
 * each contact id. Then every contact's id and display name is read in the provider's order and
 * joined with its numbers. The single instance lives in the static manager field, which App sets
 * up.
 */
package com.alrara.qier.module.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.alrara.qier.module.contact.modal.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the phone's contacts and their numbers from the contacts provider.
 */
public class ContactManager {

    public static ContactManager manager;

    private final Context context;

    public ContactManager(Context context) {
        // Uses the application context, since the instance is kept in a static field for the life
        // of the process.
        this.context = context.getApplicationContext();
    }

    public ArrayList<Contact> getContactList() {
        ContentResolver resolver = context.getContentResolver();

        Map<String, ArrayList<String>> numbers = new HashMap<>();
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                // Columns come in projection order: 0 is the contact id and 1 is the number. A
                // contact with several phone rows collects all of them.
                String id = phones.getString(0);
                if (!numbers.containsKey(id)) {
                    numbers.put(id, new ArrayList<String>());
                }
                numbers.get(id).add(phones.getString(1));
            }
            phones.close();
        }

        // LinkedHashMap keeps the contacts in the order the query returned them.
        Map<String, String> names = new LinkedHashMap<>();
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
        if (contacts != null) {
            while (contacts.moveToNext()) {
                names.put(contacts.getString(0), contacts.getString(1));
            }
            contacts.close();
        }

        ArrayList<Contact> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            // Example: phone rows (7, "111"), (7, "222") and (9, "333") with contacts 7 and 8 give
            // contact 7 two numbers and contact 8 an empty array. Id 9 has no contact row, so it
            // is dropped.
            ArrayList<String> contactNumbers = numbers.get(entry.getKey());
            result.add(new Contact(entry.getKey(), entry.getValue(),
                    contactNumbers == null ? new String[0] : contactNumbers.toArray(new String[0])));
        }
        return result;
    }
}
