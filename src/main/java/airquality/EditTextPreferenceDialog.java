/*
 * Edit dialog for EditTextPreference that shows the preference's own EditText, not a new one.
 * onBindDialogView fills it with the stored text. It then moves the field from any earlier parent
 * into this dialog's layout, in place of the view with id android.R.id.edit. onDialogClosed saves
 * the text only when the dialog is confirmed and the change listener accepts it.
 */
package airquality;

import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.takisoft.fix.support.v7.preference.EditTextPreference;

// Dialogo de edicao que usa o EditText da propria EditTextPreference.
public class EditTextPreferenceDialog extends PreferenceDialogFragmentCompat {
    private EditText editText;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        editText = this.getPreference().getEditText();
        // The text is reset from the stored value on each bind, so edits from a cancelled earlier
        // opening are thrown away.
        editText.setText(this.getPreference().getText());
        Editable text = editText.getText();
        if(text != null) {
            // Puts the cursor at the end of the text.
            editText.setSelection(text.length(), text.length());
        }

        ViewParent oldParent = editText.getParent();
        if(oldParent != view) {
            // A view can have only one parent, so it must be removed from the earlier dialog
            // before it is added here.
            if(oldParent != null) {
                ((ViewGroup)oldParent).removeView(editText);
            }

            this.replaceEditText(view, editText);
        }

    }

    public EditTextPreference getPreference() {
        return (EditTextPreference)super.getPreference();
    }

    @Override
    protected boolean needInputMethod() {
        return true;
    }

    protected void replaceEditText(View view, EditText editText) {
        View oldEditText = view.findViewById(android.R.id.edit);
        if(oldEditText != null) {
            ViewGroup container = (ViewGroup) oldEditText.getParent();
            if(container != null) {
                container.removeView(oldEditText);
                // The field is appended at the end of the container and fills its width.
                container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if(positiveResult) {
            String value = editText.getText().toString();
            // A listener that returns false, such as the range checks in SettingsFragment, leaves
            // the stored text unchanged.
            if(this.getPreference().callChangeListener(value)) {
                this.getPreference().setText(value);
            }
        }
    }
}
