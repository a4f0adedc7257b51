/*
 * Shows the module's password settings from R.xml.preferences, stored in the XPOSED_PREF
 * preferences file, and keeps summaries and enabled states in step with the stored values.
 * onCreate points the preference manager at that file, fills the summaries, sets the workaround
 * checkbox state and the password EditText input type, and attaches two dialogs.
 * onSharedPreferenceChanged repeats the same helper calls whenever the input type or password
 * changes. The change listener is registered in onResume and removed in onPause, so updates arrive
 * only while the screen is in the foreground. The dialogs and the title update use mainActivity,
 * which onStart fills in.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Host activity, assigned in onStart and null until then; onResume and both click dialogs read
     * it, so they rely on onStart having run first.
     */
    MainActivity mainActivity;

    /**
     * Preference storage
     */
    private final String XPOSED_PREF = "XPOSED_PREF";

    /**
     * Value: 0 (Text), 1 (Numeric)
     */
    private final String PREF_PWD_INPUT_TYPE = "pwd_input_type";

    private final String PREF_PWD = "pref_pwd";

    private final String PREF_PWD_FOR_OPTIONS = "pwd_for_options";

    private final String PREF_ENABLE_PWD_APP = "enable_pwd_app";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);  // disable options menu

        // SharedPreferences store settings
        getPreferenceManager().setSharedPreferencesName(XPOSED_PREF);
        // Name and mode are set before addPreferencesFromResource so the XML preferences read and
        // write this file instead of the default one; the world-readable mode lets other processes
        // read it.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);

        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // update summary
        updateEditTextPrefBinarySumm(PREF_PWD, getString(R.string.not_set), getString(R.string.set));

        // dependencies
        handleNumericWorkaroundDependency();

        // enable pwd checkbox -> pop up confirm dialog
        final CheckBoxPreference enablePwdAppPref = (CheckBoxPreference) findPreference(PREF_ENABLE_PWD_APP);
        // The click listener runs after the checkbox has already toggled, so isChecked() true
        // means the user has just turned it on; the dialog then asks for confirmation and No
        // unchecks it again, while turning it off shows nothing.
        enablePwdAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (enablePwdAppPref.isChecked()) {
                    // pop up a dialog
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(R.string.enable_pwd_title)
                            .setMessage(R.string.pwd_for_app_confirm)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enablePwdAppPref.setChecked(true);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    enablePwdAppPref.setChecked(false);
                                }
                            })
                            .show();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        // update summary
        updateListPrefSumm(PREF_PWD_INPUT_TYPE, R.array.password_type);
        // change EditText input type
        setEditTextType(PREF_PWD_INPUT_TYPE, PREF_PWD);

        // +password for options menu -> pop up explanation
        Preference pwdForOptionPref = findPreference(PREF_PWD_FOR_OPTIONS);
        // The explanation dialog appears on every click, whether the box was checked or unchecked;
        // its OK button only dismisses it.
        pwdForOptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // pop up an explanation dialog
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.enable_pwd_for_options)
                        .setMessage(R.string.pwd_for_options_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainActivity is safe to use here because the lifecycle runs onStart before onResume.
        mainActivity.updateActionBarTitle(R.string.action_settings);

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     *
     * @param key Preference Key
     * @param r_array Resource array ID
     */
    public void updateListPrefSumm(String key, int r_array) {
        Resources res = getResources();
        String[] prefDescs = res.getStringArray(r_array);
        // The stored value is a string holding an array index, defaulting to "0"; for example "1"
        // shows the second entry of password_type. A non-numeric value or an index past the end of
        // the array throws.
        int prefValue = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(key, "0"));
        findPreference(key).setSummary(prefDescs[prefValue]);
    }

    /**
     * Used for EditTextPreference (binary)
     * @param key Preference Key
     * @param emptyText Text to display when empty
     * @param notEmptyText Test to display when not empty
     */
    public void updateEditTextPrefBinarySumm(String key, String emptyText, String notEmptyText) {
        String text;
        // Only emptiness is reported, so the summary never shows the password itself; a missing
        // key counts as empty.
        if (getPreferenceScreen().getSharedPreferences().getString(key, "").equals("")) {
            text = emptyText;
        } else {
            text = notEmptyText;
        }
        findPreference(key).setSummary(text);
    }

    /**
     * Set EditText type based on value of ListPref
     *
     * @param key_type  EditText Type Pref Key
     * @param key_edit_text EditText Pref Key
     */
    public void setEditTextType(String key_type, String key_edit_text) {
        // "1" selects numeric input; any other value, including the default "0", selects
        // visible-password text input.
        int type = Integer.valueOf(getPreferenceScreen().getSharedPreferences().getString(key_type, "0"));
        EditTextPreference etpwd = (EditTextPreference) findPreference(key_edit_text);
        EditText et = etpwd.getEditText();
        if (type == 1)  // numeric
        {
            etpwd.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // After the input type changes the cursor is moved to the end of any existing text.
            et.setSelection(et.getText().length());
        } else   // text
        {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et.setSelection(et.getText().length());
        }
    }


    public void handleNumericWorkaroundDependency() {
        int type = Integer.valueOf(getPreferenceScreen().getSharedPreferences().getString(PREF_PWD_INPUT_TYPE, "0"));
        // The workaround checkbox is enabled only while numeric input is selected.
        CheckBoxPreference workaroundPref = (CheckBoxPreference) findPreference("pwd_numeric_workaround");
        if (type == 1)  // numeric
        {
            workaroundPref.setEnabled(true);
        } else {
            workaroundPref.setEnabled(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // update some values based on ListPreference

        // password
        if (key.equals(PREF_PWD_INPUT_TYPE)) {
            // clear password
            EditTextPreference pwdPref = (EditTextPreference) findPreference(PREF_PWD);
            // The password is cleared whenever its input type changes, so a password typed under
            // the old type is not kept; setText persists the empty value, which fires this
            // listener again with the pref_pwd key.
            pwdPref.setText("");

            // update Pref summary
            updateEditTextPrefBinarySumm(PREF_PWD, getString(R.string.not_set), getString(R.string.set));

            // change EditText input type
            setEditTextType(PREF_PWD_INPUT_TYPE, PREF_PWD);

            updateListPrefSumm(PREF_PWD_INPUT_TYPE, R.array.password_type);

            handleNumericWorkaroundDependency();

        }


        // Also reached through the setText("") call above when the input type changes.
        if (key.equals(PREF_PWD)) {
            updateEditTextPrefBinarySumm(PREF_PWD, getString(R.string.not_set), getString(R.string.set));
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume so no change events arrive while paused.
        super.onPause();
        // Remove the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

}
