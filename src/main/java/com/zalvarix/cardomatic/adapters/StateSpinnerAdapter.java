/*
 * Spinner adapter that renders each item's text in the bundled FagoCoRegLfRom font and colors the
 * item at position 0 with the theme's hint color.
 */
package com.zalvarix.cardomatic.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class StateSpinnerAdapter extends ArrayAdapter<CharSequence> {
    private Typeface font;
    private int hintColor;

    /**
     * The context must be an Activity, since its theme is read through a cast; any other Context
     * throws ClassCastException.
     */
    public StateSpinnerAdapter(Context context, int textViewResourceId, CharSequence[] objects) {
        super(context, textViewResourceId, objects);
        font = Typeface.createFromAsset(context.getAssets(), "fonts/FagoCoRegLfRom.ttf");
        TypedValue typedValue = new TypedValue();
        ((Activity) context).getTheme().resolveAttribute(android.R.attr.textColorHint, typedValue, true);
        hintColor = typedValue.data;
    }

    /**
     * Overrides superclass to make the first item in a drop-down menu gray and all items using the custom font of the app.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Only position 0 gets the hint color; other positions keep the color the superclass view
        // was given.
        if (position == 0) {
            ((TextView) v).setTextColor(hintColor);
        }

        ((TextView) v).setTypeface(font);


        return v;
    }
}
