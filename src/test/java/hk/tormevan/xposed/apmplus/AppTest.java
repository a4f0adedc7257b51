/*
 * Drives MainActivity under Robolectric, running the looper by hand, through its drawer, item
 * list, add screen, reset, removal, app password and saved order. Each test writes the preferences
 * the activity reads, starts it, and acts through real views, menus and dialogs. It then checks
 * both the stored sequence strings and the card titles the list builds from them. AppStart shares
 * the static helpers idle, pickDrawer and withText.
 */
package hk.tormevan.xposed.apmplus;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.fragments.ATHFragment;
import hk.tormevan.xposed.apmplus.fragments.AboutFragment;
import hk.tormevan.xposed.apmplus.fragments.AddFragment;
import hk.tormevan.xposed.apmplus.fragments.ItemFragment;
import hk.tormevan.xposed.apmplus.fragments.SettingsFragment;
import hk.tormevan.xposed.apmplus.fragments.ThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity as Android starts it: the drawer, the Items and Add screens, the app password. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    SharedPreferences xSettings;

    /**
     * Runs before each test. Values committed to this preferences file before start() are seen by
     * the activity it creates.
     */
    @Before
    public void setUp() {
        xSettings = RuntimeEnvironment.getApplication().getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE);
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its first screen is in
        // place when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Robolectric leaves posted work on the main looper until told to run it. This runs
        // everything queued, such as fragment transactions and posted click work, so assertions
        // see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity activity) {
        // Null when no fragment is in the container, as while the app password is being asked for.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    static void pickDrawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // No row view is given and the position doubles as the id, so this works only while the
        // drawer's listener goes by position.
        drawer.performItemClick(null, position, position);
        idle();
    }

    /** Drags the row at from by its handle onto the row at to. */
    static void drag(ListView list, int from, int to) {
        idle();
        // A drag begins only from a touch on the row's drag handle, so the handle is located
        // first.
        View handle = list.getChildAt(from).findViewById(
                it.gmariotti.cardslib.library.extra.dragdroplist.internal.CardDragDropArrayAdapter.HANDLE_ID);
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        // Touch coordinates are relative to the list, so the list's window position is subtracted
        // from the handle's; the touch point is the handle's centre.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        // 2 px below the top of the target row, so the drop lands inside that row.
        float toY = list.getChildAt(to).getTop() + 2;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // past the touch slop, still on the handle: the drag starts
        float startY = y + Math.signum(toY - y) * (android.view.ViewConfiguration.get(list.getContext()).getScaledTouchSlop() + 1);
        // 21 moves, step 0 to 20, go evenly from startY to toY. With a slop of 16, y of 100 and
        // toY of 2, startY is 83 and step 10 is at 42.5. Each move advances the looper 20 ms, so
        // time-driven work in the list runs between moves.
        for (int step = 0; step <= 20; step++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, startY + (toY - startY) * step / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 300, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        // A second of looper time lets the drop finish before the caller reads the list or the
        // preferences.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The view under root that shows that text. */
    static View withText(View root, String text) {
        // Depth-first, the root before its children: the first view whose whole text equals text
        // wins, and null means none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds: store calls answer from another thread. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds. The sleep gives the worker
        // thread time, idle delivers what it posted to the main looper, and the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static AlertDialog latestAlert() {
        // Cast without a check, so the latest dialog must be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> cardTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh through the adapter, so every item is read, not just the
            // rows laid out on screen.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof ItemFragment);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isDrawerOpen());
        List<Class<?>> screens = Arrays.<Class<?>>asList(ItemFragment.class, ATHFragment.class, ThemeFragment.class,
                SettingsFragment.class, AboutFragment.class);
        List<String> titles = Arrays.asList("Items", "Access the hidden", "Theme", "Settings", "About");
        // Going from last to first, each pick moves away from the screen shown before it, ending
        // on Items. Every pick must also set the title and close the drawer.
        for (int i = screens.size() - 1; i >= 0; i--) {
            pickDrawer(activity, i);
            assertTrue(screens.get(i).isInstance(shown(activity)));
            assertEquals(titles.get(i), activity.getActionBar().getTitle().toString());
            assertTrue(!activity.isDrawerOpen());
        }
        // Position 5, Pro, is checked only by its fragment tag, not as the container's fragment.
        pickDrawer(activity, 5);
        assertTrue(activity.getFragmentManager().findFragmentByTag("pro") != null);
    }

    @Test
    public void itemsWaitForTheStockSequenceThenRetryLoadsIt() {
        MainActivity activity = start();
        View fab = activity.findViewById(R.id.fab);
        // With no stock sequence saved yet, the list is not loaded: the add button is hidden and
        // Retry is offered.
        assertEquals(View.GONE, fab.getVisibility());
        TextView retry = (TextView) activity.findViewById(R.id.tv_click);
        assertEquals("Retry", retry.getText().toString());

        // Sequences are item numbers, each followed by a space. The click goes to the retry text's
        // parent, which is the view that responds.
        xSettings.edit().putString("pref_stock_seq", "1 3 ").commit();
        ((View) retry.getParent()).performClick();
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertNull(activity.findViewById(R.id.cv_explain_card));
        assertEquals(Arrays.asList("Power off", "Airplane mode"),
                cardTitles((ListView) activity.findViewById(R.id.my_dragdrop_list_view)));
    }

    @Test
    public void anItemChosenOnTheAddScreenLandsInPrefSeqAndTheList() {
        // A stock of two items plus 201 already added; the list below shows 201 as Fake power off.
        xSettings.edit().putString("pref_stock_seq", "1 3 ").putString("pref_seq", "1 3 201 ").commit();
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shown(activity) instanceof AddFragment);
        ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.elv_add);
        assertEquals(Arrays.asList("Reboot", "Screenshot", "Quick dial", "Mobile data", "Wi-Fi", "Flashlight",
                "Network mode", "Screen record"), children(groups, 0));
        assertEquals(Arrays.asList("Silent mode", "Lock now", "Settings"), children(groups, 1));
        assertEquals(Arrays.asList("Device is locked"), children(groups, 2));

        // performItemClick takes a flat position, which counts group rows, so child 6 of group 0,
        // Network mode, is converted first.
        int networkMode = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 6));
        groups.performItemClick(null, networkMode, 0);
        idle();
        // Choosing an item appends its number, 306, with a trailing space, and returns to the
        // list.
        assertEquals("1 3 201 306 ", xSettings.getString("pref_seq", null));
        assertTrue(shown(activity) instanceof ItemFragment);
        assertEquals(Arrays.asList("Power off", "Airplane mode", "Fake power off", "Network mode"),
                cardTitles((ListView) activity.findViewById(R.id.my_dragdrop_list_view)));
    }

    private static List<String> children(ExpandableListView groups, int group) {
        List<String> children = new ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(group); i++) {
            children.add((String) groups.getExpandableListAdapter().getChild(group, i));
        }
        return children;
    }

    @Test
    public void resetPutsBackTheStockSequenceAndClearsAddedItems() {
        MainActivity activity = start();
        ((ItemFragment) shown(activity)).resetItems();
        // Reset with no stock sequence saved only shows reset_failed.
        assertEquals(activity.getString(R.string.reset_failed), ShadowToast.getTextOfLatestToast());

        // 306 also holds a per-item setting under 306_pref_vis, so the test sees reset clear added
        // items' settings as well as the order.
        xSettings.edit().putString("pref_stock_seq", "1 3 ").putString("pref_seq", "3 306 1 ")
                .putInt("306_pref_vis", 2).commit();
        activity = start();
        ((ItemFragment) shown(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        // Reset asks first; the positive button confirms, and the stored order goes back to the
        // stock one.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 3 ", xSettings.getString("pref_seq", null));
        assertTrue(!xSettings.contains("306_pref_vis"));
        assertEquals(Arrays.asList("Power off", "Airplane mode"),
                cardTitles((ListView) activity.findViewById(R.id.my_dragdrop_list_view)));
    }

    @Test
    public void removeFromTheLongPressMenuAsksThenDropsTheItem() {
        xSettings.edit().putString("pref_stock_seq", "1 3 ").putString("pref_seq", "1 201 3 ")
                .putInt("201_pref_fpo_time", 20).commit();
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.my_dragdrop_list_view);
        // Row 1 is item 201; the card is the first child of the row the adapter builds.
        View card = ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
        card.performLongClick();
        AlertDialog menu = latestAlert();
        // Entry 2 of the long-press menu is removal, which asks for confirmation; the negative
        // button leaves pref_seq untouched.
        shadowOf(menu).clickOnItem(2);
        idle();
        AlertDialog confirm = latestAlert();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1 201 3 ", xSettings.getString("pref_seq", null));

        card.performLongClick();
        shadowOf(latestAlert()).clickOnItem(2);
        idle();
        // Confirming drops 201 from the sequence, and its 201_pref_fpo_time setting too.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 3 ", xSettings.getString("pref_seq", null));
        assertTrue(!xSettings.contains("201_pref_fpo_time"));
        assertEquals(Arrays.asList("Power off", "Airplane mode"), cardTitles(list));
    }

    @Test
    public void theAppPasswordKeepsAWrongOneOut() {
        // With the app password on, no screen is placed until the right password is typed.
        xSettings.edit().putBoolean("enable_pwd_app", true).putString("pref_pwd", "4321").commit();
        MainActivity activity = start();
        assertNull(shown(activity));
        // The dialog's custom view is the input field the password is typed into.
        AlertDialog ask = latestAlert();
        ((TextView) shadowOf(ask).getView()).setText("1234");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A wrong password finishes the activity with no screen placed.
        assertTrue(activity.isFinishing());
        assertNull(shown(activity));

        activity = start();
        ask = latestAlert();
        ((TextView) shadowOf(ask).getView()).setText("4321");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof ItemFragment);
    }

    @Test
    public void anOrderSavedByTheListSurvivesARestart() {
        xSettings.edit().putString("pref_stock_seq", "1 3 7 ").putString("pref_seq", "1 3 7 ").commit();
        // The controller is kept so the same activity can be taken through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.my_dragdrop_list_view);
        drag(list, 2, 0);
        controller.pause().stop().destroy();
        // The new order is in pref_seq by the time the activity is destroyed, and a new activity
        // lists its cards in that order, item 7 being Silent mode.
        assertEquals("7 1 3 ", xSettings.getString("pref_seq", null));
        MainActivity again = start();
        assertEquals(Arrays.asList("Silent mode", "Power off", "Airplane mode"),
                cardTitles((ListView) again.findViewById(R.id.my_dragdrop_list_view)));
    }
}
