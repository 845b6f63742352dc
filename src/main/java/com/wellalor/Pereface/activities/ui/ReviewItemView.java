/*
 * Row view that inflates the review item layout into itself and shows a string pair, first in the
 * name field and second in the message field.
 */
package com.wellalor.Pereface.activities.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellalor.Pereface.R;

import data.StringPair;

public class ReviewItemView extends LinearLayout {

    public final static String TAG = ReviewItemView.class.toString();

    StringPair review;
    TextView nameField;
    TextView messageField;

    public ReviewItemView(Context context, StringPair review) {
        super(context);
        // Inflating with this view as root attaches the layout's views as its children, so the
        // lookups below find them.
        inflate(context, R.layout.view_item_review, this);

        nameField = (TextView) findViewById(R.id.NameField);
        messageField = (TextView) findViewById(R.id.MessageField);

        this.review = review;

        nameField.setText(review.first);
        messageField.setText(review.second);

    }

    /**
     * Returns the same pair object passed to the constructor.
     */
    public StringPair getMask() {
        return review;
    }
}
