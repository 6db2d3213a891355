/*
 * An EditText that takes its text size and font from the app's default shared preferences, both at
 * construction and whenever applyPreferences is called again. applyPreferences runs applyTextSize
 * and then applyTypeface, which read the keys "key_text_size" and "key_text_type". Both
 * setTypeface overrides re-read the font preference, so a preferred font replaces any typeface a
 * caller or layout passes in. Two optional listeners receive events: the keyboard listener fires
 * on touch, selection change, focus gain and editor checks, so it can fire several times in one
 * interaction. The back listener fires when the back key reaches the view before the input method.
 */
package com.cyrerix.customprototypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class CEditText extends EditText {

    public interface BackPressListener {
        public void onBackPressed2();
    }

    public interface KeyboardInvokedListener {
        public void onInvoked();
    }

    Context context;

    BackPressListener backListener;
    KeyboardInvokedListener keyboardListener;

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyPreferences();
    }

    /**
     * Builds the asset path "fonts/<name>.ttf", so "Serif" loads fonts/Serif.ttf. "Default"
     * returns null without loading anything. An empty name, the preference default, becomes
     * "fonts/.ttf"; any exception while loading is printed and also yields null, which callers
     * treat as "no preferred font".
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

    public void applyTextSize() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The size is stored as a string, defaulting to "18", and setTextSize(float) treats it as
        // scaled pixels; a non-numeric value throws NumberFormatException, which is not caught
        // here.
        String textSize = prefs.getString("key_text_size", "18");
        setTextSize( Float.parseFloat(textSize));

    }

    public void applyTypeface(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String currentPref = prefs.getString( "key_text_type", "" );
        // Calls the superclass directly so the override below is skipped; a null result is passed
        // through and resets the view to the platform default font.
        super.setTypeface(loadTypeface(currentPref));
    }

    public void applyPreferences(){
        applyTextSize();
        applyTypeface();
    }

    /**
     * Notifies the keyboard listener every time the framework asks whether this view edits text,
     * while returning the superclass answer unchanged.
     */
    public boolean onCheckIsTextEditor() {
        boolean isTextEditor = super.onCheckIsTextEditor();
        if(keyboardListener!=null) keyboardListener.onInvoked();
        return isTextEditor;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(focused && keyboardListener!=null){
            keyboardListener.onInvoked();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is told first, and the event still goes to default handling, so it is not
        // consumed here. onKeyPreIme is called for both key down and key up, so one press can
        // notify the listener twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && backListener!=null) backListener.onBackPressed2();
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if(keyboardListener!=null){
            keyboardListener.onInvoked();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first, for example cursor placement, before the
        // listener runs.
        boolean handled = super.onTouchEvent(event);
        if(keyboardListener!=null){
            keyboardListener.onInvoked();
        }
        return handled;
    }

    public void setInvokedKeyboardListener(KeyboardInvokedListener listener){
        this.keyboardListener = listener;
    }

    public void setListener(BackPressListener listener){
        this.backListener = listener;
    }

    /**
     * The preferred font wins; tf is used only when the preference is "Default", empty, or fails
     * to load.
     */
    public void setTypeface(Typeface tf) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getContext() );
        String currentPref = prefs.getString( "key_text_type", "" );
        Typeface tface = loadTypeface(currentPref);
        super.setTypeface(tface != null ? tface:tf);
    }

    /**
     * Same choice as the one-argument version, with the requested style still applied to whichever
     * typeface is chosen.
     */
    public void setTypeface(Typeface tf, int style) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getContext() );
        String currentPref = prefs.getString( "key_text_type", "" );
        Typeface tface = loadTypeface(currentPref);
        super.setTypeface(tface != null ? tface:tf, style);
    }

}
