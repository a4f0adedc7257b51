/*
 * Tests the module through ModuleStart's boot path, one behaviour per test: icon replacement by
 * preference, menu rows built from pref_seq, the fake power off timeline and its cancel path, the
 * network mode choices, and the locked-device notice. Each test writes preferences and boots
 * through boot(), then reads the menu, presses rows and runs the main looper forward in virtual
 * time. setUp clears static flags on XModPM and XSOD through reflection before every test, so each
 * boot starts from the same state.
 */
package hk.tormevan.xposed.apmplus;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.XResources;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.policy.impl.GlobalActions;

import de.robv.android.xposed.XposedHelpers;

import hk.tormevan.xposed.apmplus.helpers.XCommonFunc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The module as the Xposed framework and the system start it. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the system process starts anew for each test
        XposedHelpers.findField(XModPM.class, "receiverRegistered").set(null, false);
        XposedHelpers.findField(XSOD.class, "hooked").set(null, false);
        XSOD.isInSOD = false;
    }

    /**
     * Preferences persist across boots within a test, so later calls add to or override earlier
     * ones; in the icon test the second boot keeps pref_icon_color=1 from the first.
     */
    private AlertDialog boot(String... prefs) throws Throwable {
        ModuleStart.setPrefs(app, String.join(",", prefs));
        return ModuleStart.boot(app);
    }

    private void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a fresh XResources over the app's resources, so the centre colour read reflects the
     * replacements the last boot left in place.
     */
    private int replacedColour(String name) {
        XResources systemRes = new XResources(app.getResources());
        return ModuleStart.centreColour(systemRes.getDrawable(systemRes.getIdentifier(name, "drawable", "android")));
    }

    @Test
    public void stockIconsTakeTheChosenColourOnlyWhenChangeStockIconIsOn() throws Throwable {
        boot("pref_change_stock_icon=false", "pref_icon_color=1");
        // With the switch off nothing is replaced, even though a colour mode is set.
        assertTrue(XResources.getSystemWideReplacements().isEmpty());

        boot("pref_change_stock_icon=true");
        Map<String, Object> replaced = XResources.getSystemWideReplacements();
        assertTrue(replaced.containsKey("android:drawable/ic_lock_power_off"));
        assertTrue(replaced.containsKey("android:drawable/ic_lock_airplane_mode"));
        // Colour mode 1, kept from the first boot, gives opaque grey on the power-off icon; mode 3
        // below gives 0xFF64C9FF on the airplane icon.
        assertEquals(0xFF888888, replacedColour("ic_lock_power_off"));

        boot("pref_icon_color=3");
        assertEquals(0xFF64C9FF, replacedColour("ic_lock_airplane_mode"));
    }

    @Test
    public void aBadColourModeReplacesNothingAndAddsNothing() throws Throwable {
        // A colour mode that is not a number leaves the replacement map empty, and the menu keeps
        // only three rows, so 201 from pref_seq is not added either.
        AlertDialog menu = boot("pref_change_stock_icon=true", "pref_icon_color=x", "pref_seq=201");
        assertTrue(XResources.getSystemWideReplacements().isEmpty());
        assertEquals(3, menu.getListView().getAdapter().getCount());
    }

    @Test
    public void theStockSequenceReachesTheItemsScreen() throws Throwable {
        // After a plain boot the activity's XPOSED_PREF holds the stock sequence "1 3 7 " with its
        // trailing space and the resource name for item 3, while X_PASSBACK_PREF stays empty.
        boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1 3 7 ", activity.getSharedPreferences("XPOSED_PREF", 0).getString("pref_stock_seq", null));
        assertEquals("ic_lock_airplane_mode_off",
                activity.getSharedPreferences("XPOSED_PREF", 0).getString("3_ddResName", null));
        assertTrue(activity.getSharedPreferences("X_PASSBACK_PREF", 0).getAll().isEmpty());
        ListView items = (ListView) activity.findViewById(R.id.my_dragdrop_list_view);
        assertEquals(Arrays.asList("Power off", "Airplane mode", "Silent mode"), AppTest.cardTitles(items));
    }

    @Test
    public void theModuleAddsItsItemsInPrefSeqOrder() throws Throwable {
        // Stock rows 1, 3 and 7 come first, then the added ids in pref_seq order; 201 shows as a
        // second "Power off", and 102 adds no row.
        AlertDialog menu = boot("pref_seq=1 211 3 201 7 306 102");
        assertEquals(Arrays.asList("Power off", "Airplane mode", "Silent mode", "Device is locked", "Power off",
                "2G | 3G | 4G"), ModuleStart.labels(menu.getListView()));
    }

    @Test
    public void fakePowerOffRunsItsTimelineOnceConfirmed() throws Throwable {
        // The screen-off timeout is set to 30000 ms and also saved as pref_orig_timeout, the value
        // expected back at the end.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        AlertDialog menu = boot("pref_seq=201", "pref_fpo_put_into_sod=true", "201_pref_fpo_disable_led=true",
                "pref_orig_timeout=int:30000");
        ModuleStart.press(menu, "4");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your phone will shut down.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Checkpoints counted from the confirm: by 8 s the timeout is 1000 ms with no vibration;
        // by 9.5 s a 500 ms vibration has run with the ringer still normal; by 11 s the ringer is
        // silent, the notification light is 0, FAKE_POWER_OFF was broadcast and isInSOD is set; by
        // 16 s the timeout is back to 30000.
        idleFor(8000);
        assertEquals(1000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertFalse(shadowOf(vibrator).isVibrating());
        idleFor(1500);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        idleFor(1500);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "notification_light_pulse", -1));
        assertEquals("hk.tormevan.xposed.apmplus.intent.FAKE_POWER_OFF", lastBroadcast().getAction());
        assertTrue(XSOD.isInSOD);
        idleFor(5000);
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

    }

    @Test
    public void fakePowerOffCancelledDoesNothing() throws Throwable {
        AlertDialog menu = boot("pref_seq=201");
        ModuleStart.press(menu, "4");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(15000);
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void networkModePickTurnsDataOnAndIsReadBack() throws Throwable {
        // Data starts off and no choice is marked (-1), so picking 4G must switch data on.
        XCommonFunc.setDataEnabledStatus(false, app);
        AlertDialog menu = boot("pref_seq=306");
        assertEquals(-1, selectedChoice(menu));
        ModuleStart.press(menu, "4G");
        assertTrue(XCommonFunc.isDataEnabled(app));
        // 4G appears as network mode 9 both in the broadcast's networkType extra and in
        // preferred_network_mode.
        assertEquals(9, lastBroadcast().getIntExtra("networkType", -1));
        assertEquals(9, Settings.Global.getInt(app.getContentResolver(), "preferred_network_mode", -1));

        // A second dialog built from scratch marks position 2, the 4G choice, from the mode
        // written above.
        AlertDialog again = new GlobalActions(app, new XResources(app.getResources())).showDialog();
        assertEquals(2, selectedChoice(again));
    }

    @Test
    public void networkModeOptionsToShowDropTheirChoice() throws Throwable {
        app.getSharedPreferences("XPOSED_PREF", 0).edit().putInt("306_pref_network_options_to_show", 2).commit();
        AlertDialog menu = boot("pref_seq=306");
        // Row 3 is the network row after the three stock rows; option set 2 shows Off, 3G and 4G,
        // and picking Off turns data off without any broadcast.
        assertEquals("Off | 3G | 4G", ModuleStart.labels(menu.getListView()).get(3));
        XCommonFunc.setDataEnabledStatus(true, app);
        ModuleStart.press(menu, "Off");
        assertFalse(XCommonFunc.isDataEnabled(app));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void lockedDeviceNoticeShowsItsDialog() throws Throwable {
        AlertDialog menu = boot("pref_seq=211");
        ModuleStart.press(menu, "Device is locked");
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.device_is_locked_msg), shadowOf(notice).getMessage().toString());
    }

    /**
     * Returns the most recent broadcast, so the list must not be empty; both callers use it after
     * an action that broadcasts.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** The marked choice of the network mode row, the fourth. */
    private static int selectedChoice(AlertDialog menu) {
        ListView list = menu.getListView();
        View row = list.getAdapter().getView(3, null, list);
        // Every child of the row is cast to TextView; the result is the child index of the
        // selected one, 0 for the first choice, or -1 when none is selected.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((TextView) ((ViewGroup) row).getChildAt(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
