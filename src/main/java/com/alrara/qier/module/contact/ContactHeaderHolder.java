/*
 * Holds a section header row's text view, looked up once at creation so the adapter can write the
 * section key into it.
 */
package com.alrara.qier.module.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrara.qier.R;

class ContactHeaderHolder extends RecyclerView.ViewHolder {
    TextView indexKeyTextView;

    ContactHeaderHolder(View itemView) {
        super(itemView);
        indexKeyTextView = itemView.findViewById(R.id.indexKey);
    }
}
