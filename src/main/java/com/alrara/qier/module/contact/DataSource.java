/*
 * Ordered section keys plus each key's contact list; the adapter and contactPosition expect a list
 * for every listed key.
 */
package com.alrara.qier.module.contact;

import com.alrara.qier.module.contact.modal.Contact;

import java.util.ArrayList;
import java.util.Map;

class DataSource {
    ArrayList<String> indexKeys;
    Map<String, ArrayList<Contact>> contacts;

    DataSource(ArrayList<String> indexKeys, Map<String, ArrayList<Contact>> contacts) {
        this.indexKeys = indexKeys;
        this.contacts = contacts;
    }
}
