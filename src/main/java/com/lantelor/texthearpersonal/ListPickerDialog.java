/*
 * A dialog fragment that shows a plain list of strings and reports the tapped position to its host
 * activity. Callers set the items, title and picker id before showing it. The host activity must
 * implement PickerListener, or creating the dialog throws. Tapping an item passes the picker id
 * and position to the listener. Cancel, back or a tap outside closes the dialog without any
 * callback.
 */
package com.lantelor.texthearpersonal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ListPickerDialog extends DialogFragment{

    public interface PickerListener{
        public void onItemPicked(int pickerId, int position);
    }

    Activity activity;
    PickerListener listener;
    String[] items;
    String title;
    /**
     * Stays 0 unless setPickerId is called.
     */
    int pickerId;

    public void setPickerId(int id){
        pickerId = id;
    }

    public void setItems(String[] items){
        this.items = items;
    }

    public void setDialogTitle(String title){
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        activity = getActivity();

        try{
            // The listener is always the host activity; a failed cast is rethrown with a message
            // naming the activity.
            listener = (PickerListener)activity;
        }
        catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement PickerDialogListener");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // A null title leaves the dialog untitled.
        builder.setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the id given via setPickerId, defaulting to 0, along with the
                        // tapped position, so one listener can serve several pickers.
                        listener.onItemPicked(pickerId, which);
                    }
                })
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without telling the listener, so cancelling cannot be
                        // told apart from leaving the dialog open.
                        dialog.dismiss();
                    }
                })
        ;

        return builder.create();
    }
}
