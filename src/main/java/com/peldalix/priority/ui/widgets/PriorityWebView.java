/*
 * Provides a WebView whose soft keyboard type follows Utils.keyboardType, which PriorityToolbar
 * sets from the script's keyboard callback. onCreateInputConnection chooses the input type, then
 * returns an inner connection that sends each committed text to MainActivity.mPriorityBridge
 * instead of the default text handling.
 */
package com.peldalix.priority.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.peldalix.priority.Utils;
import com.peldalix.priority.ui.screens.MainActivity;

public class PriorityWebView extends WebView {
    


    public PriorityWebView(Context context) {
        super(context);
    }

    public PriorityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorityWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.i("PriorityWebView", Utils.keyboardType);
        // "text" gives a text keyboard and "numeric" a decimal number keyboard; any other value
        // leaves the input type the caller passed in.
        if(Utils.keyboardType.equals("text")) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
            Log.i("PriorityWebView", "keyboard Changed to Text");
        }
        else if(Utils.keyboardType.equals("numeric")) {
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            Log.i("PriorityWebView", "keyboard Changed to Numeric");

        }
        // Passing true asks BaseInputConnection to act as a full editor backed by getEditable.
        return new KeypressInputConnection(this,true);
    }
    class  KeypressInputConnection extends BaseInputConnection{

        private SpannableStringBuilder mEditable;

        public KeypressInputConnection(PriorityWebView targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        @Override
        public Editable getEditable() {
            // Built once and reused, holding the fixed text; commitText never writes into it.
            if(mEditable == null)
                mEditable = (SpannableStringBuilder) Editable.Factory.getInstance().newEditable("Placeholder");
            return mEditable;
        }

        @Override
        public boolean commitText(CharSequence text ,int newCursorPosition) {
            // Typed text may be a password, so only its length is logged
            Log.i("PriorityWebView", "commitText length = " + text.length());
            // Each commit is forwarded and reported as handled, and the base class's default
            // handling is never called.
            MainActivity.mPriorityBridge.sendKeyboardType(text.toString());
            return true;
        }
        
    }
}
