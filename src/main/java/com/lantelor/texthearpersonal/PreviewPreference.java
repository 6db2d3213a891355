/*
 * A preference row that shows sample text in a CEditText, so changes to the font and size settings
 * can be seen. The row uses the preference_preview layout, and refresh re-applies the stored
 * preferences to the bound text field.
 */
package com.lantelor.texthearpersonal;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyrerix.customprototypes.CEditText;

public class PreviewPreference extends Preference {

    Context context;
    CEditText editText;

    public PreviewPreference(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public PreviewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setLayoutResource(R.layout.preference_preview);
    }

    /**
     * Requires onBindView to have run first; until then editText is null.
     */
    public void refresh(){
        editText.applyPreferences();
    }

    protected void onBindView(View view){
        super.onBindView(view);
        // The layout's root must be a ViewGroup whose first child is a CEditText, otherwise this
        // cast throws.
        editText = (CEditText)((ViewGroup)view).getChildAt(0);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

}
