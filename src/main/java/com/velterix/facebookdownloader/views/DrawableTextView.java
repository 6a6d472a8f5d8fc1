/*
 * Adds no behaviour: it offers the code constructor and the attribute constructor that the layout
 * inflater calls.
 */
package com.velterix.facebookdownloader.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Drawer entry: a text with its compound drawable, as set in the layout.
 */
public class DrawableTextView extends AppCompatTextView {
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
