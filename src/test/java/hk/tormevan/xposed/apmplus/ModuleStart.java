/*
 * Runs the module end to end under Robolectric from the command line. start() writes the -Dprefs
 * values with setPrefs(). boot() then instantiates the class named on the first line of
 * assets/xposed_init and calls its zygote, resources and load-package hooks for the "android"
 * package before showing the GlobalActions dialog. labels() and texts() flatten each menu row into
 * its TextView strings through the recursive textViews() walk, and press() clicks a row by number
 * or by text. After a press, confirmLatestDialog() accepts any follow-up alert, virtual time runs
 * forward, and report() prints the audio, vibrator, settings and broadcast state left behind;
 * ModuleTest reuses these static helpers, always calling setPrefs() before boot().
 */
package hk.tormevan.xposed.apmplus;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XResources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.policy.impl.GlobalActions;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The module's start. It does the Xposed framework's and the system's part only: it loads the
 * class that assets/xposed_init names, gives it the "android" package and its resources, opens the
 * power menu, lists its items and presses the one named by -Dpress (its number or label, or one of a
 * tri-state item's choices). -Dprefs sets the app's preferences first: key=value,... (true/false are
 * booleans, int:N an int). Run: mvn -q test -Dtest=ModuleStart -Dprefs="pref_seq=201 306 211" -Dpress=4G
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStart {

    @Test
    public void start() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // An unset -Dprefs gives "", whose single split piece has no '=' and so writes nothing,
        // leaving any earlier preferences in place.
        setPrefs(app, System.getProperty("prefs", ""));
        AlertDialog menu = boot(app);

        System.out.println("Power menu:");
        List<String> labels = labels(menu.getListView());
        // Rows are printed 1-based, the same numbering press() accepts: "4" selects adapter
        // position 3.
        for (int i = 0; i < labels.size(); i++) {
            System.out.println("  " + (i + 1) + ". " + labels.get(i));
        }
        // An empty -Dprefs-style default here means list only: nothing is pressed, confirmed or
        // reported.
        String press = System.getProperty("press", "");
        if (!press.isEmpty()) {
            press(menu, press);
            System.out.println("Pressed " + press);
            // A press may open a confirmation alert, and accepting it lets the confirmed action
            // run.
            confirmLatestDialog(menu);
            // Twenty seconds of virtual time let delayed steps posted on the main looper run
            // before report() reads them; the fake power off timeline that ModuleTest checks ends
            // within 16 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            report(app);
        }
    }

    /** Xposed's and the system's part: the module's three starts, then the power menu. */
    static AlertDialog boot(Application app) throws Throwable {
        // Clearing replacements and hooks first keeps one boot from seeing another's, which
        // matters because ModuleTest boots several times in one test and checks the replacement
        // map after each.
        XResources.clearSystemWideReplacements();
        XposedBridge.clearHooks();
        // the device plays any sound it is given, for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Only the first line is read and trimmed; it must name a class with an accessible
        // no-argument constructor, and the three casts below throw ClassCastException unless it
        // implements all three hook interfaces.
        BufferedReader init = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")));
        Object module = Class.forName(init.readLine().trim()).getDeclaredConstructor().newInstance();

        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = app.getApplicationInfo().sourceDir;
        // startsSystemServer is set as for the zygote that forks the system server, and modulePath
        // is the test app's own APK path.
        startupParam.startsSystemServer = true;
        ((IXposedHookZygoteInit) module).initZygote(startupParam);

        // This one XResources goes to the resource hook and later to GlobalActions, so the menu
        // draws from the same object the hook was given.
        XResources systemRes = new XResources(app.getResources());
        XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
        resparam.packageName = "android";
        resparam.res = systemRes;
        ((IXposedHookInitPackageResources) module).handleInitPackageResources(resparam);

        XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
        lpparam.packageName = "android";
        lpparam.processName = "android";
        // The test's own class loader is handed over, so classes the module looks up by name
        // resolve from the test classpath.
        lpparam.classLoader = ModuleStart.class.getClassLoader();
        ((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);
        for (Map.Entry<String, Object> replaced : XResources.getSystemWideReplacements().entrySet()) {
            // Keys look like "android:drawable/ic_lock_power_off"; the text after '/' is looked up
            // as an android drawable, and getIdentifier returns 0 when there is none.
            String name = replaced.getKey().substring(replaced.getKey().indexOf('/') + 1);
            int id = systemRes.getIdentifier(name, "drawable", "android");
            // The printed colour is the centre pixel of a 48x48 render, so a drawable that is
            // transparent at its centre prints as 0.
            System.out.println("replaced " + replaced.getKey() + (id == 0 ? " (not in this system)"
                    : " -> colour #" + Integer.toHexString(centreColour(systemRes.getDrawable(id)))));
        }

        // The menu is built only after all three hooks have run; idling the looper lets anything
        // showDialog() posted run before rows are read.
        AlertDialog menu = new GlobalActions(app, systemRes).showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Writes comma-separated key=value pairs into XPOSED_PREF, for example "pref_seq=201
     * 306,pref_x=true,pref_orig_timeout=int:30000" stores a string, a boolean and an int. Keys are
     * trimmed but values are not, so "a= true" stores the string " true". Pieces without '=' are
     * skipped, "int:x" throws NumberFormatException, and keys not named keep their old values
     * because the editor is never cleared.
     */
    static void setPrefs(Context context, String prefs) {
        SharedPreferences.Editor editor = context.getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE).edit();
        for (String pref : prefs.split(",")) {
            if (pref.contains("=")) {
                String key = pref.substring(0, pref.indexOf('=')).trim();
                // Only the first '=' splits, so a value may itself contain '='.
                String value = pref.substring(pref.indexOf('=') + 1);
                if (value.startsWith("int:")) {
                    editor.putInt(key, Integer.parseInt(value.substring(4)));
                } else if (value.equals("true") || value.equals("false")) {
                    editor.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    editor.putString(key, value);
                }
            }
        }
        // commit() writes synchronously, so the following boot() sees the values at once.
        editor.commit();
    }

    /**
     * Each label is its row's TextView texts in depth-first order joined with " | ", so a
     * tri-state row reads "2G | 3G | 4G" and a plain row is its single text; every row is a fresh
     * view from getView with no recycled view.
     */
    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return labels;
    }

    /** Presses the row with that label or number, or the choice with that label inside a row. */
    static void press(AlertDialog menu, String label) {
        ListView list = menu.getListView();
        // An all-digit label is a 1-based row number and is not range-checked here.
        if (label.matches("[0-9]+")) {
            int i = Integer.parseInt(label) - 1;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Otherwise the first TextView whose text equals the label exactly wins, scanning rows in
        // order and each row depth-first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<TextView> views = textViews(row, new ArrayList<TextView>());
            for (TextView view : views) {
                if (view.getText().toString().equals(label)) {
                    // A text in a multi-view row that has its own click listener is a choice and
                    // is clicked directly, as "4G" on the network row; a lone text, or one without
                    // a listener, presses the whole row.
                    if (views.size() > 1 && view.hasOnClickListeners()) {
                        view.performClick();
                    } else {
                        list.performItemClick(row, i, i);
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only for a text label that matches no row or choice.
        throw new IllegalArgumentException("no item " + label + " in the power menu");
    }

    /**
     * Collects TextViews depth-first into found and returns that same list; a view that is neither
     * a TextView nor a ViewGroup adds nothing.
     */
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : textViews(view, new ArrayList<TextView>())) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    /**
     * Only the most recently created dialog is considered, and only if it is a showing AlertDialog
     * other than the menu; its title and message are printed and its positive button pressed. A
     * press that opened no such dialog leaves this a no-op.
     */
    private static void confirmLatestDialog(AlertDialog menu) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog != menu && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("dialog: " + shadowOf(alert).getTitle() + " - " + shadowOf(alert).getMessage());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints what the pressed action changed; -1 for the notification light or preferred network
     * mode means that setting was never written, and every broadcast the app sent in this run is
     * listed.
     */
    private static void report(Application app) throws Exception {
        android.media.AudioManager am = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        System.out.println("ringer mode: " + am.getRingerMode() + " (0 = silent)");
        System.out.println("vibrated: " + shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        System.out.println("notification light: " + android.provider.Settings.System.getInt(app.getContentResolver(), "notification_light_pulse", -1));
        System.out.println("sleep of death: " + XSOD.isInSOD);
        System.out.println("mobile data: " + hk.tormevan.xposed.apmplus.helpers.XCommonFunc.isDataEnabled(app));
        System.out.println("preferred network mode: " + android.provider.Settings.Global.getInt(app.getContentResolver(), "preferred_network_mode", -1));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + sent.getAction() + " " + (sent.getExtras() != null ? sent.getExtras() : ""));
        }
    }

    /**
     * Draws the drawable into a 48x48 ARGB bitmap and returns the packed ARGB int at pixel (24,
     * 24), for example 0xFF888888 for an opaque mid grey.
     */
    static int centreColour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(24, 24);
    }
}
