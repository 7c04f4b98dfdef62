/*
 * Base for preference screens that puts its own PreferenceManager into the support library
 * fragment by reflection and routes dialogs through a table of fragment classes. onCreate swaps in
 * the new manager and makes this fragment its dialog listener. It then calls the subclass's
 * createPreferences with the root key from the arguments, so subclasses build their screen there
 * and not in onCreatePreferences. Every dialog is shown under one shared tag, which blocks a
 * second dialog while one is open. Clicks and activity results also go to preferences that
 * implement PreferenceDialogCallback; results reach them by walking the whole preference tree.
 */
package airquality;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;

import com.takisoft.fix.support.v7.preference.EditTextPreference;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Set once in the static block to the first field of PreferenceFragmentCompat whose type is
     * exactly PreferenceManager; it stays null if no such field exists.
     */
    private static Field preferenceManagerField;
    /**
     * Maps a preference class to the fragment class shown as its dialog. Lookup uses the exact
     * runtime class, so a subclass of a registered preference is not matched. The map is static,
     * so all subclasses share it.
     */
    protected static HashMap<Class<? extends Preference>, Class<? extends Fragment>> fragmentsByPreference;

    static { // localiza o campo do PreferenceManager na classe base
        for (Field field : PreferenceFragmentCompat.class.getDeclaredFields()) {
            if (field.getType() == PreferenceManager.class) {
                preferenceManagerField = field;
                // The field is private in the base class, so access checks must be lifted before
                // set can write it.
                preferenceManagerField.setAccessible(true);
                break;
            }
        }

        fragmentsByPreference = new HashMap<>();
    }

    public abstract void createPreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context comes from the manager the superclass already created, so the replacement
        // uses the same context.
        Context context = getPreferenceManager().getContext();
        PreferenceManager preferenceManager = new PreferenceManager(context);
        // Without this the new manager would not call back onDisplayPreferenceDialog here, and
        // dialog preferences would open nothing.
        preferenceManager.setOnDisplayPreferenceDialogListener(this);
        try {
            // Overwrites the superclass's manager, so later calls such as getPreferenceManager and
            // setPreferencesFromResource use this instance.
            preferenceManagerField.set(this, preferenceManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Bundle bundle = getArguments();
        String rootKey = (bundle != null) ?
                bundle.getString(ARG_PREFERENCE_ROOT): null;

        // Runs after the manager swap, so the preferences the subclass builds are attached to the
        // new manager.
        createPreferences(savedInstanceState,rootKey);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    @Deprecated
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){

    }
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        // A fragment already under the shared dialog tag means a dialog is open, so the request is
        // dropped and two dialogs never stack.
        if(fragmentManager.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {
            // EditTextPreference is checked first, so it gets EditTextPreferenceDialog even if its
            // class is also in the map.
            if (preference instanceof EditTextPreference) {
                showDialog(new EditTextPreferenceDialog(), preference.getKey());
            } else if (fragmentsByPreference.containsKey(preference.getClass())) {
                try {
                    Class<? extends Fragment> clazz = fragmentsByPreference.get(preference.getClass());
                    // newInstance needs a public no-argument constructor; if it throws, the stack
                    // trace is printed and no dialog appears.
                    Fragment fragment = clazz.newInstance();
                    showDialog(fragment, preference.getKey());
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // Preferences not in the map fall back to the support library's own dialogs.
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }

    protected void showDialog(Fragment fragment, String key) {
        showDialogWithArgs(fragment, key, null);
    }

    protected void showDialogWithArgs(Fragment fragment, String key, Bundle args) {
        FragmentManager fragmentManager = this.getFragmentManager();
        // With no fragment manager, as when the fragment is detached, nothing is shown and no
        // arguments are set.
        if(fragmentManager != null) {
            if(args == null) {
                args = new Bundle(1);
            }
            // The key goes under "key", the argument the support library's preference dialogs read
            // to find their preference; it overwrites any "key" entry in caller-supplied args.
            args.putString("key", key);
            fragment.setArguments(args);
            // The target fragment lets the dialog reach back to this fragment to resolve its
            // preference.
            fragment.setTargetFragment(this, 0);
            if(fragment instanceof DialogFragment) {
                ((DialogFragment)fragment)
                        .show(fragmentManager,
                                "android.support.v7.preference.PreferenceFragment.DIALOG");
            } else {
                // Fragments that are not dialogs are added without a container under the same tag,
                // so they still block further dialogs while attached.
                fragmentManager.beginTransaction()
                        .add(fragment, "android.support.v7.preference.PreferenceFragment.DIALOG")
                        .commit();
            }
        }

    }
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handled = super.onPreferenceTreeClick(preference);
        // A preference with its own dialog logic gets the click only when the superclass did not
        // handle it, and the superclass's flag is still what is returned.
        if(!handled && preference instanceof PreferenceDialogCallback) {
            ((PreferenceDialogCallback)preference)
                    .onDisplayPreferenceDialog(this, preference);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Preferences see the result before the superclass passes it to child fragments.
        dispatchActivityResult(getPreferenceScreen(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void dispatchActivityResult(PreferenceGroup parent, int requestCode, int resultCode, Intent data) {
        int count = parent.getPreferenceCount();

        for(int i = 0; i < count; ++i) {
            Preference preference = parent.getPreference(i);
            if(preference instanceof PreferenceDialogCallback) {
                ((PreferenceDialogCallback)preference)
                        .onActivityResult(requestCode, resultCode, data);
            }

            // A group that also implements the callback gets the result itself, and then its
            // children are visited too.
            if(preference instanceof PreferenceGroup) {
                dispatchActivityResult((PreferenceGroup)preference, requestCode, resultCode, data);
            }
        }

    }
}
