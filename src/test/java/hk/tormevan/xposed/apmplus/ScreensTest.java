/*
 * Robolectric tests that start MainActivity, reach each screen through list cards, drawer entries
 * and buttons, and check both the views and the values written to the XPOSED_PREF shared
 * preferences. Each test seeds those preferences before calling start, so the activity reads the
 * seeded state. setUp resets the stock sequence and the Pro flag, and the test then sets pref_seq
 * and any per-item keys. pref_seq is a space-separated list of item numbers that orders the cards,
 * and an item's own settings are read back under keys prefixed with its number, such as
 * 201_pref_vis for item 201.
 */
package hk.tormevan.xposed.apmplus;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import hk.tormevan.xposed.apmplus.fragments.ATHInnerFragment;
import hk.tormevan.xposed.apmplus.fragments.DetailsBaseFragment;
import hk.tormevan.xposed.apmplus.fragments.ItemFragment;
import hk.tormevan.xposed.apmplus.fragments.SpecialThanksFragment;
import hk.tormevan.xposed.apmplus.fragments.ThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static hk.tormevan.xposed.apmplus.AppTest.idle;
import static hk.tormevan.xposed.apmplus.AppTest.latestAlert;
import static hk.tormevan.xposed.apmplus.AppTest.pickDrawer;
import static hk.tormevan.xposed.apmplus.AppTest.shown;
import static hk.tormevan.xposed.apmplus.AppTest.start;
import static hk.tormevan.xposed.apmplus.AppTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details, Access the hidden, Settings, Theme and About screens, reached as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The XPOSED_PREF preferences of the test application, the same file that the static
     * xSettings(Context) opens; tests write to it before start and assert on it afterwards.
     */
    SharedPreferences xSettings;

    @Before
    public void setUp() {
        xSettings = RuntimeEnvironment.getApplication().getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE);
        // Every test starts with the stock sequence "1 3 ".
        // specialItemsAreAddedWithoutLeavingTheScreen removes it to see an add refused, then
        // writes it back.
        xSettings.edit().putString("pref_stock_seq", "1 3 ").commit();
        // The Pro flag is static, so it is reset here and no test starts as Pro.
        ThemeFragment.hasBoughtPro = false;
    }

    /**
     * Clicks the first child of the list row at position, counted in pref_seq order. With "1 201 3
     * ", position 1 is item 201.
     */
    private static void openCard(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.my_dragdrop_list_view);
        idle();
        ((ViewGroup) list.getChildAt(position)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void detailsAreSavedOnLeavingAndReadBack() {
        // A screen-off timeout of 60000 is stored so that the save below can be checked to record
        // it in pref_orig_timeout.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        xSettings.edit().putString("pref_seq", "1 201 3 ").commit();
        MainActivity activity = start();
        openCard(activity, 1);
        assertTrue(shown(activity) instanceof DetailsBaseFragment);
        assertEquals("Details of fake power off", activity.getActionBar().getTitle().toString());
        Spinner visibility = (Spinner) activity.findViewById(R.id.vis_spinner);
        // No 201_pref_vis is seeded, so position 2 is what the details screen shows when nothing
        // is stored.
        assertEquals(2, visibility.getSelectedItemPosition());
        visibility.setSelection(3);
        ((CheckBox) activity.findViewById(R.id.cb_vibrate_fpo)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.cb_use_pwd)).setChecked(true);

        // Saving through the action_save menu item writes the item's keys and returns to the item
        // list, titled Items.
        shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        assertTrue(shown(activity) instanceof ItemFragment);
        assertEquals("Items", activity.getActionBar().getTitle().toString());
        assertEquals(3, xSettings.getInt("201_pref_vis", -1));
        assertFalse(xSettings.getBoolean("201_pref_fpo_vibrate", true));
        assertTrue(xSettings.getBoolean("201_pref_w_pwd", false));
        assertEquals(60000, xSettings.getInt("pref_orig_timeout", -1));

        // Reopening the same card must show the saved values, not the defaults.
        openCard(activity, 1);
        assertEquals(3, ((Spinner) activity.findViewById(R.id.vis_spinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_vibrate_fpo)).isChecked());
    }

    @Test
    public void emptiedNumberFieldsKeepTheirStoredValues() {
        // Three items with number fields are seeded, so the loop below opens positions 1 to 3 and
        // hits items 104, 114 and 201 in turn. For example, i = 0 opens item 104, empties
        // et_screenshot_delay_time and saves, and 104_pref_screenshot_delay must stay 800.
        xSettings.edit().putString("pref_seq", "1 104 114 201 3 ").putInt("104_pref_screenshot_delay", 800)
                .putInt("pref_screen_rec_width", 720).putInt("pref_screen_rec_height", 1280)
                .putInt("201_pref_fpo_sim_power_btn_time", 300).commit();
        MainActivity activity = start();
        int[] fields = {R.id.et_screenshot_delay_time, R.id.et_width, R.id.et_sim_power_btn_fpo_time};
        for (int i = 0; i < fields.length; i++) {
            openCard(activity, i + 1);
            ((TextView) activity.findViewById(fields[i])).setText("");
            shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            idle();
            assertTrue(shown(activity) instanceof ItemFragment);
        }
        // Only the width field of item 114 is emptied, yet both width and height must keep their
        // stored values.
        assertEquals(800, xSettings.getInt("104_pref_screenshot_delay", -1));
        assertEquals(720, xSettings.getInt("pref_screen_rec_width", -1));
        assertEquals(1280, xSettings.getInt("pref_screen_rec_height", -1));
        assertEquals(300, xSettings.getInt("201_pref_fpo_sim_power_btn_time", -1));
    }

    @Test
    public void removeInDetailsDropsTheItemAndItsSettings() {
        // Item 306 is seeded with one of its own settings, so the removal can be seen in both
        // pref_seq and the 306_ keys.
        xSettings.edit().putString("pref_seq", "1 306 3 ").putInt("306_pref_network_options_to_show", 2).commit();
        MainActivity activity = start();
        openCard(activity, 1);
        activity.findViewById(R.id.btn_remove_this_item).performClick();
        // The remove button asks for confirmation, and only the positive button of that alert
        // removes the item.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only "306 " leaves the sequence; the other entries keep their order.
        assertEquals("1 3 ", xSettings.getString("pref_seq", null));
        assertFalse(xSettings.contains("306_pref_network_options_to_show"));
        assertTrue(shown(activity) instanceof ItemFragment);
    }

    @Test
    public void theChosenScreenRecordFolderReachesItsSetting() {
        // Only two items, so position 1 is item 114, whose details hold the screen record folder.
        xSettings.edit().putString("pref_seq", "1 114 ").commit();
        MainActivity activity = start();
        openCard(activity, 1);
        activity.findViewById(R.id.btn_path).performClick();
        idle();
        AlertDialog chooser = (AlertDialog) activity.mScreenRecPathDialog.getDialog();
        // The starting folder is read from the screen, so the expected path does not depend on
        // which default folder the app picks.
        String initial = ((TextView) activity.findViewById(R.id.tv_path)).getText().toString();
        // Tapping the "+ APMPlus" row and then OK must give the starting folder with "/APMPlus"
        // appended, in both tv_path and pref_screen_rec_path.
        withText(chooser.getWindow().getDecorView(), "+ APMPlus").performClick();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(chooser.isShowing());
        String chosen = initial + "/APMPlus";
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tv_path)).getText().toString());
        assertEquals(chosen, xSettings.getString("pref_screen_rec_path", null));

        // A second chooser closed with the negative button must leave the chosen folder as it was.
        activity.findViewById(R.id.btn_path).performClick();
        idle();
        ((AlertDialog) activity.mScreenRecPathDialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.tv_path)).getText().toString());
    }

    /**
     * Collects, depth first, every view under root that is an instance of type, into found, and
     * returns found so callers can pass a new list inline. A matching ViewGroup is added but not
     * searched further.
     */
    private static List<View> views(View root, Class<?> type, List<View> found) {
        if (type.isInstance(root)) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void accessTheHiddenWritesVisibilityAndPasswordKeys() {
        // Item 110 follows 1 and 3 here. The test expects it on the second card of the hide screen
        // and items 1 and 3 on the first.
        xSettings.edit().putString("pref_seq", "1 3 110 ").commit();
        MainActivity activity = start();
        pickDrawer(activity, 1);
        activity.findViewById(R.id.btn_disable_go).performClick();
        idle();
        assertEquals("Hide items", activity.getActionBar().getTitle().toString());
        // Two spinners must sit in the first card and one in the second.
        List<View> usual = views(activity.findViewById(R.id.ath_inner_card_1), Spinner.class, new ArrayList<View>());
        List<View> others = views(activity.findViewById(R.id.ath_inner_card_2), Spinner.class, new ArrayList<View>());
        assertEquals(2, usual.size());
        assertEquals(1, others.size());
        ((Spinner) usual.get(1)).setSelection(3);
        idle();
        assertEquals(3, xSettings.getInt("3_pref_vis", -1));

        // Returns to the Access the hidden screen so that its password button can be pressed.
        activity.getFragmentManager().popBackStackImmediate(); // Back
        activity.findViewById(R.id.btn_pwd_go).performClick();
        idle();
        List<View> locks = views(activity.findViewById(R.id.ath_inner_card_2), ToggleButton.class, new ArrayList<View>());
        assertEquals(2, locks.size());
        ((ToggleButton) locks.get(1)).setChecked(true);
        assertTrue(xSettings.getBoolean("110_pref_w_pwd", false));
    }

    @Test
    public void specialItemsAreAddedWithoutLeavingTheScreen() {
        // Without pref_stock_seq the add must fail: the add_failed toast appears and pref_seq
        // stays "1 3 ".
        xSettings.edit().putString("pref_seq", "1 3 ").remove("pref_stock_seq").commit();
        MainActivity activity = start();
        pickDrawer(activity, 1);
        activity.findViewById(R.id.btn_pwd_specific_go).performClick();
        idle();
        View addFakePowerOff = activity.findViewById(R.id.ath_inner_card_1).findViewById(R.id.btn_add);
        addFakePowerOff.performClick();
        assertEquals(activity.getString(R.string.add_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("1 3 ", xSettings.getString("pref_seq", null));

        xSettings.edit().putString("pref_stock_seq", "1 3 ").commit();
        // Once the stock sequence is back, the same button appends 201 to the end of pref_seq. The
        // screen stays open and the button turns into a disabled "Added".
        addFakePowerOff.performClick();
        idle();
        assertEquals("1 3 201 ", xSettings.getString("pref_seq", null));
        assertTrue(shown(activity) instanceof ATHInnerFragment);
        TextView button = (TextView) activity.findViewById(R.id.ath_inner_card_1).findViewById(R.id.btn_add);
        assertEquals("Added", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void changingThePasswordTypeClearsThePassword() {
        // A stored password gives the summary "Set", and the numeric workaround stays disabled
        // until the input type is Numeric.
        xSettings.edit().putString("pref_pwd", "secret").commit();
        MainActivity activity = start();
        pickDrawer(activity, 3);
        PreferenceFragment settings = (PreferenceFragment) shown(activity);
        assertEquals("Set", settings.findPreference("pref_pwd").getSummary().toString());
        assertFalse(settings.findPreference("pwd_numeric_workaround").isEnabled());
        ((ListPreference) settings.findPreference("pwd_input_type")).setValue("1");
        assertEquals("", xSettings.getString("pref_pwd", null));
        assertEquals("Not set", settings.findPreference("pref_pwd").getSummary().toString());
        assertEquals("Numeric", settings.findPreference("pwd_input_type").getSummary().toString());
        assertTrue(settings.findPreference("pwd_numeric_workaround").isEnabled());
    }

    /** Opens the icon colour list and taps the row of that colour mode. */
    static void pickIconColour(MainActivity activity, int mode) {
        PreferenceFragment theme = (PreferenceFragment) shown(activity);
        ListView list = (ListView) theme.getView().findViewById(android.R.id.list);
        // Row 2 of the theme screen's preference list is expected to be the icon colour
        // preference, and clicking it opens its list alert.
        theme.getPreferenceScreen().onItemClick(list, null, 2, 2);
        idle();
        ListView rows = latestAlert().getListView();
        rows.getAdapter().getView(Integer.parseInt(xSettings(activity).getString("pref_icon_color", "0")), null, rows);
        rows.getAdapter().getView(mode, null, rows).performClick();
        idle();
    }

    /**
     * Opens the same preferences file as the xSettings field, for static helpers that have no test
     * instance.
     */
    static SharedPreferences xSettings(Context context) {
        return context.getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE);
    }

    @Test
    public void withoutProTheCustomColourIsRefused() {
        xSettings.edit().putBoolean("pref_match_selected_dialog_theme", false).commit();
        MainActivity activity = start();
        pickDrawer(activity, 2);
        PreferenceFragment theme = (PreferenceFragment) shown(activity);
        // Without Pro the custom theme colour is disabled and its summary reads "Needs Pro".
        assertFalse(theme.findPreference("pref_custom_theme_color").isEnabled());
        assertEquals("Needs Pro", theme.findPreference("pref_custom_theme_color").getSummary().toString());

        // Mode 6 is refused without Pro: the need_pro_msg alert shows, and pref_icon_color keeps
        // its default "0".
        pickIconColour(activity, 6);
        assertEquals(activity.getString(R.string.need_pro_msg), shadowOf(latestAlert()).getMessage().toString());
        assertEquals("0", xSettings.getString("pref_icon_color", "0"));

        // Mode 1 needs no Pro, so it is stored and a reboot toast follows.
        pickIconColour(activity, 1);
        assertEquals("1", xSettings.getString("pref_icon_color", null));
        assertEquals(activity.getString(R.string.reboot_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingStockIconsRemindsToReboot() {
        MainActivity activity = start();
        pickDrawer(activity, 2);
        PreferenceFragment theme = (PreferenceFragment) shown(activity);
        // The icon colour preference is disabled while stock icons are left unchanged.
        assertFalse(theme.findPreference("pref_icon_color").isEnabled());
        ((android.preference.CheckBoxPreference) theme.findPreference("pref_change_stock_icon")).setChecked(true);
        assertTrue(xSettings.getBoolean("pref_change_stock_icon", false));
        assertEquals(activity.getString(R.string.stock_icon_remind_msg_v2), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void aboutShowsVersionDisclaimerAndThanks() {
        MainActivity activity = start();
        pickDrawer(activity, 4);
        // The About screen shows the version text and a visible update name.
        assertEquals("Version 15", ((TextView) activity.findViewById(R.id.tv_icons)).getText().toString());
        TextView updateName = (TextView) activity.findViewById(R.id.tv_update_name);
        assertEquals(View.VISIBLE, updateName.getVisibility());
        assertEquals("The arranging update", updateName.getText().toString());
        activity.findViewById(R.id.btn_disclaimer).performClick();
        // The disclaimer alert must show exactly the text that getEULA returns.
        assertEquals(activity.getEULA(), shadowOf(latestAlert()).getMessage().toString());
        activity.findViewById(R.id.btn_special_thanks).performClick();
        idle();
        assertTrue(shown(activity) instanceof SpecialThanksFragment);
    }

    @Test
    public void proWithoutAStoreSaysItIsNotAvailable() {
        MainActivity activity = start();
        // No billing service is registered in this test, so opening Pro shows the "pro" dialog
        // with the gp_not_avail message.
        pickDrawer(activity, 5);
        DialogFragment pro = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pro");
        assertEquals(activity.getString(R.string.gp_not_avail),
                shadowOf((AlertDialog) pro.getDialog()).getMessage().toString());
        // A purchase attempt without a store must report the same message as a toast.
        activity.buyPro();
        assertEquals(activity.getString(R.string.gp_not_avail), ShadowToast.getTextOfLatestToast());
    }
}
