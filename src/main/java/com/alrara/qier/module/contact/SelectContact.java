/*
 * Pairs a contact with the one phone number chosen for it, and can be written to and rebuilt from
 * a Parcel so that a list of them can travel in an Intent extra. writeToParcel writes the contact
 * first and the number second. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, which any change to either side must keep matching.
 */
package com.alrara.qier.module.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrara.qier.module.contact.modal.Contact;

public class SelectContact implements Parcelable {

    private Contact contact;
    private String phoneNumber;

    public SelectContact(Contact contact, String phoneNumber) {
        this.contact = contact;
        this.phoneNumber = phoneNumber;
    }

    public SelectContact(Parcel parcel) {
        contact = parcel.readParcelable(Contact.class.getClassLoader());
        phoneNumber = parcel.readString();
    }

    public Contact getContact() {
        return contact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(contact, flags);
        parcel.writeString(phoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SelectContact> CREATOR = new Parcelable.Creator<SelectContact>() {

        @Override
        public SelectContact createFromParcel(Parcel parcel) {
            return new SelectContact(parcel);
        }

        @Override
        public SelectContact[] newArray(int size) {
            return new SelectContact[size];
        }
    };
}
