/*
 * Shows theme preferences from R.xml.pref_theme, stored in XPOSED_PREF, and links them. The dialog
 * theme choice can rewrite the icon color and stock icon policy, the match-dialog-theme switch
 * enables or disables the icon color list, and an icon color of "6" enables the custom color
 * preference. onCreate also starts an asynchronous purchase query. Its listener fills the static
 * hasBoughtPro and isPro flags, and hasBoughtPro decides which summary the disabled custom color
 * preference shows. onSharedPreferenceChanged handles the changes; it is registered in onResume
 * and removed in onPause, and several changes show a reboot toast.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.util.IabHelper;
import hk.tormevan.xposed.apmplus.util.IabResult;
import hk.tormevan.xposed.apmplus.util.Inventory;
import hk.tormevan.xposed.apmplus.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in both onCreate and onStart; onCreate needs it at once for the purchase query.
     */
    MainActivity mainActivity;

    private final String XPOSED_PREF = "XPOSED_PREF";

    private final String PREF_CHANGE_STOCK_ICON = "pref_change_stock_icon";

    private final String PREF_ICON_COLOR = "pref_icon_color";

    /**
     * Kept as a field so the purchase listener can update its summary after onCreate returns; null
     * until onCreate looks it up.
     */
    private Preference customColorPref;

    /**
     * Static, so the value is shared by all instances and lasts for the process; false until a
     * query succeeds and finds the pro item.
     */
    public static boolean hasBoughtPro = false;

    public static boolean isPro = false;

    private final String LOG_TAG = "apm+/tf";

    /** subscription related */
    // Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs when the inventory query completes; on failure it returns early and both static
		// flags keep their previous values.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}


            // check refunded
            boolean refunded = false;
            Purchase proPurchase = inventory.getPurchase("hk.tormevan.xposed.apmplus.sku.pro");
            if (proPurchase != null) {
                // refunded becomes true only when the purchase state equals 2, and stays false
                // when there is no purchase record.
                refunded = (proPurchase.getPurchaseState() == 2);
            }

            Log.d(LOG_TAG, "refunded = " + refunded);

			// Do we have the premium upgrade?
            hasBoughtPro = inventory.hasPurchase("hk.tormevan.xposed.apmplus.sku.pro");
			Log.d(LOG_TAG, "has bought pro = " + hasBoughtPro);

            // update summary
            if (customColorPref != null && !customColorPref.isEnabled() && hasBoughtPro) {
                customColorPref.setSummary(R.string.custom_theme_color_summ_wrong_theme);
            }

            // isPro needs the item owned and not refunded; for example an owned item in state 2
            // leaves hasBoughtPro true but isPro false.
            isPro = (hasBoughtPro) ? !refunded : false;

            Log.d(LOG_TAG, "isPro = " + isPro);


		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        // SharedPreferences store settings
        getPreferenceManager().setSharedPreferencesName(XPOSED_PREF);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_WORLD_READABLE);

        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_theme);

        customColorPref = findPreference("pref_custom_theme_color");

        /** subscription */
        try {
            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add("hk.tormevan.xposed.apmplus.sku.pro");
            // The query is asynchronous, so results reach mGotInventoryListener later; an
            // IllegalStateException from it is logged and setup continues without purchase data.
            mainActivity.getIabHelper().queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }

            // get selected icon type
            String iconColor = getPreferenceManager().getSharedPreferences().getString(PREF_ICON_COLOR, "0");

            if (iconColor.equals("6")) {   // Pick custom color
                // enable custom color preference
                customColorPref.setEnabled(true);
            } else {
                // disable
                customColorPref.setEnabled(false);


                // hasBoughtPro here still holds whatever an earlier query in this process set,
                // false on the first run; the listener corrects the summary if the purchase turns
                // up later.
                if (hasBoughtPro) {
                    customColorPref.setSummary(R.string.custom_theme_color_summ_wrong_theme);
                } else {
                    customColorPref.setSummary(R.string.custom_theme_color_summ_not_pro);
                }




            }


        // The icon color list can be edited only when icon color does not follow the dialog theme;
        // an unset switch counts as on, so the list starts out disabled.
        findPreference(PREF_ICON_COLOR).setEnabled(!getPreferenceManager().getSharedPreferences().getBoolean("pref_match_selected_dialog_theme", true));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mainActivity = (MainActivity) getActivity();

        // get the custom theme color
        MyConst.customThemeColor = getPreferenceManager().getSharedPreferences().getInt("pref_custom_theme_color", Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The dummy menu and the title are set only while the navigation drawer is closed.
        if (!mainActivity.isDrawerOpen()) {
            inflater.inflate(R.menu.dummy, menu);
            mainActivity.updateActionBarTitle(R.string.title_theme);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // remove everything from the back stack
        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count != 0) {
            // Pops every back stack entry, so this screen becomes the base screen with nothing to
            // go back to.
            fragmentManager.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Read once before the branches; the dialog theme branch below also uses it.
        boolean iconMatchDialogTheme = sharedPreferences.getBoolean("pref_match_selected_dialog_theme", true);

        if (key.equals("pref_match_selected_dialog_theme")) {
            findPreference(PREF_ICON_COLOR).setEnabled(!sharedPreferences.getBoolean(key, true));
            // When the switch is turned on, the icon color follows the dialog theme: choice 0
            // gives 7 on Lollipop or later and 0 before, 1 gives 1, 2 gives 0, and any other
            // choice writes nothing.
            if (iconMatchDialogTheme) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int choice = Integer.parseInt(sharedPreferences.getString("pref_dialog_theme", String.valueOf(0)));
                switch (choice) {
                    case 0:
                        editor.putString(PREF_ICON_COLOR, String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 7 : 0));
                        break;
                    case 1:
                        editor.putString(PREF_ICON_COLOR, String.valueOf(1));
                        break;
                    case 2:
                        editor.putString(PREF_ICON_COLOR, String.valueOf(0));
                        break;
                }
                // If the icon color changed, the commit fires this listener again for
                // pref_icon_color, which shows the reboot toast and updates the custom color
                // preference; setValue then brings the list preference in line with the stored
                // value.
                editor.commit();
                ((ListPreference) findPreference(PREF_ICON_COLOR)).setValue(sharedPreferences.getString(PREF_ICON_COLOR, String.valueOf(0)));
            }
        }

        if (key.equals(PREF_CHANGE_STOCK_ICON) || key.equals("pref_stock_icon_policy")) {
            Log.d(LOG_TAG, "changed stock icon pref");
            // Shown for changes to either stock icon key, including the policy written by the
            // dialog theme branch below.
            new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.change_stock_icons_title)
                    .setMessage(R.string.stock_icon_remind_msg_v2)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();

        }

        if (key.equals(PREF_ICON_COLOR)) {
            Toast.makeText(mainActivity, R.string.reboot_needed, Toast.LENGTH_LONG).show();
            Log.d(LOG_TAG, sharedPreferences.getString(key, "0"));

            // This local lookup returns the same preference that the customColorPref field holds.
            Preference customColorPref = findPreference("pref_custom_theme_color");


                // Only "6" enables the custom color; every other value disables it and takes its
                // summary from hasBoughtPro.
                if (sharedPreferences.getString(key, "0").equals("6")) {   // Pick custom color
                    // enable custom color preference
                    customColorPref.setEnabled(true);
                    customColorPref.setSummary(R.string.custom_theme_color_summ);
                } else {
                    // disable
                    customColorPref.setEnabled(false);
                    if (hasBoughtPro) {
                        customColorPref.setSummary(R.string.custom_theme_color_summ_wrong_theme);
                    } else {
                        customColorPref.setSummary(R.string.custom_theme_color_summ_not_pro);
                    }
                }
        }


        if (key.equals("pref_dialog_theme")) {

            Toast.makeText(mainActivity, R.string.reboot_needed, Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // change icon color and stock icon policy
            int choice = Integer.parseInt(sharedPreferences.getString(key, String.valueOf(0)));

            // Each choice sets the stock icon policy (0 for choice 0, 1 for choices 1 and 2).
            // While the icon color matches the dialog theme it also sets the icon color (1 for
            // choice 1, 0 otherwise). For example, choice 2 with matching on writes color 0 and
            // policy 1; other values change nothing.
            switch (choice) {

                case 0:
                    if (iconMatchDialogTheme)
                        editor.putString(PREF_ICON_COLOR, String.valueOf(0));
                    editor.putString("pref_stock_icon_policy", String.valueOf(0));
                    break;
                case 1:
                    if (iconMatchDialogTheme)
                        editor.putString(PREF_ICON_COLOR, String.valueOf(1));
                    editor.putString("pref_stock_icon_policy", String.valueOf(1));
                    break;
                case 2:
                    if (iconMatchDialogTheme)
                        editor.putString(PREF_ICON_COLOR, String.valueOf(0));
                    editor.putString("pref_stock_icon_policy", String.valueOf(1));
                    break;
            }

            // After the commit, the two setValue calls make both list preferences show the values
            // just written.
            editor.commit();

            ((ListPreference) findPreference(PREF_ICON_COLOR)).setValue(sharedPreferences.getString(PREF_ICON_COLOR, String.valueOf(0)));
            ((ListPreference) findPreference("pref_stock_icon_policy")).setValue(sharedPreferences.getString("pref_stock_icon_policy", "0"));

        }

        // The fix setting only takes effect after a reboot, so only the toast is shown.
        if (key.equals("pref_dialog_theme_cm_fix")) {
            // remind reboot to apply
            Toast.makeText(mainActivity, R.string.reboot_needed, Toast.LENGTH_LONG).show();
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
