/*
 * A list adapter for font picker rows. Each row shows the display name at its position in
 * fontNames, drawn in the font named at the same position in the pref_text_type_values array
 * resource. The two arrays must therefore line up index by index.
 */
package com.lantelor.texthearpersonal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class FontAdapter extends ArrayAdapter {

    private final Context context;
    private final CharSequence[] fontNames;

    public FontAdapter(Context context, CharSequence[] fontNames){
        super(context, R.layout.preference_font_item, fontNames);
        this.context = context;
        this.fontNames = fontNames;
    }

    /**
     * "Default" or a failed asset load returns null, meaning the row uses the platform font.
     */
    public Typeface loadTypeface(String path){
        Typeface tf = null;
        if(!path.equals("Default")){
            try {
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + path + ".ttf");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tf;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A fresh row is inflated on every call and convertView is not reused, so each row loads
        // its font from assets each time it is shown.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView rowView = (TextView)inflater.inflate(R.layout.preference_font_item, parent, false);
        // If the values array is shorter than fontNames, this indexing throws
        // ArrayIndexOutOfBoundsException.
        Typeface tf = loadTypeface(context.getResources().getStringArray(R.array.pref_text_type_values)[position]);
        if (tf != null) {
            rowView.setTypeface(tf);
        }
        // Setting a null typeface puts the row in the platform default font, which is how the
        // "Default" entry is shown.
        rowView.setTypeface(tf);
        rowView.setText(fontNames[position]);
        return rowView;
    }
}
