package com.takisoft.fix.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for com.takisoft.fix:preference-v7's EditTextPreference, which no registry serves.
 * The support library's EditTextPreference with an EditText of its own, built from the
 * preference's XML attributes so that android:inputType applies to it.
 */
public class EditTextPreference extends android.support.v7.preference.EditTextPreference {
    private final EditText editText;

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context, attrs);
    }

    public EditText getEditText() {
        return editText;
    }
}
