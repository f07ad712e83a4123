/*
 * Holds one contact row's name text, number text and check box, looked up once when the holder is
 * built, so the adapter's bind step can fill them without searching the view again.
 */
package com.alrara.qier.module.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alrara.qier.R;

class ContactHolder extends RecyclerView.ViewHolder {
    TextView nameTextView;
    TextView numberTextView;
    CheckBox checkButton;

    ContactHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.name);
        numberTextView = itemView.findViewById(R.id.number);
        checkButton = itemView.findViewById(R.id.checkButton);
    }
}
