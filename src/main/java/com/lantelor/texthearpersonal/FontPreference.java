/*
 * A list preference whose dialog replaces the standard list with a ListView that shows each entry
 * in its own font and selects on a single tap. onPrepareDialogBuilder records the current index
 * and removes the title and OK button. onCreateDialogView then builds the list and checks the
 * current entry. A tap records the position, simulates the positive button and dismisses the
 * dialog, so onDialogClosed saves that entry's value.
 */
package com.lantelor.texthearpersonal;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class FontPreference extends ListPreference implements AdapterView.OnItemClickListener{

    /**
     * Index into getEntryValues; it is -1 when the current value is not among the values, and
     * onDialogClosed then saves nothing.
     */
    private int selectedIndex;

    public FontPreference(Context context){
        super(context);
    }
    public FontPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView(){
        ListView listView = (ListView)View.inflate(getContext(), R.layout.preference_font, null);
        listView.setAdapter(new FontAdapter(getContext(), getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(findIndexOfValue(getValue()), true);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult){
        super.onDialogClosed(positiveResult);
        // Cancelling or pressing back gives a false positiveResult, so the stored value stays
        // unchanged.
        if(positiveResult && selectedIndex >= 0 && getEntryValues() != null){
            String value = getEntryValues()[selectedIndex].toString();
            // A registered change listener can veto the new value by returning false, in which
            // case it is not stored.
            if(callChangeListener(value)){
                setValue(value);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedIndex = i;
        // Marks the positive button as the one clicked, so the dismissal on the next line reaches
        // onDialogClosed with positiveResult true.
        this.onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
        // Without entries and values, the standard list preference dialog setup is used instead.
        if(getEntries()==null || getEntryValues() == null){
            super.onPrepareDialogBuilder(builder);
            return;
        }
        selectedIndex = findIndexOfValue(getValue());
        builder.setTitle(null);
        // Removing the OK button leaves a tap on a row as the only way to choose.
        builder.setPositiveButton(null, null);
    }


}
