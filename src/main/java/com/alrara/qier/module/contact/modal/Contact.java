/*
 * Holds one address book contact and can be written to a Parcel to pass between components.
 * getInitialLetter gives the index letter used to group contacts, taken from the name's first
 * character or from that character's pinyin.
 */
package com.alrara.qier.module.contact.modal;

import android.os.Parcel;
import android.os.Parcelable;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * A contact from the phone's address book with all its numbers, which may be none.
 */
public class Contact implements Parcelable {

    private String id;
    private String name;
    private String[] phoneNumbers;

    public Contact(String id, String name, String[] phoneNumbers) {
        this.id = id;
        // A null name becomes empty, so getInitialLetter can call isEmpty and return "#".
        this.name = name == null ? "" : name;
        this.phoneNumbers = phoneNumbers;
    }

    private Contact(Parcel parcel) {
        // Reads id, name and numbers in the order writeToParcel writes them; changing one order
        // means changing the other.
        this(parcel.readString(), parcel.readString(), parcel.createStringArray());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * The upper-cased first letter of the name, of its pinyin for a Chinese character, or "#" when
     * the name is empty.
     */
    public String getInitialLetter() {
        if (name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        // Returns null for characters without a Chinese reading. A character with several readings
        // gives several, and the first is used. Example: "张" gives "zhang1", so "Z"; "alice" gives
        // "A"; a name starting with a digit returns that digit, not "#".
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0) {
            first = pinyin[0].charAt(0);
        }
        return String.valueOf(first).toUpperCase();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeStringArray(phoneNumbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel parcel) {
            return new Contact(parcel);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
