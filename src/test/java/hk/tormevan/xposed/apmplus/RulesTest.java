/*
 * Checks standalone rules and their error paths: sequence string edits, item names, icons and
 * theme colours, item card details, drawer row styling and scrolling, the network position-to-mode
 * mapping, and billing result messages when no store is present. Most tests call the code
 * directly, while the card and drawer tests first start MainActivity through AppTest.start().
 */
package hk.tormevan.xposed.apmplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.actions.XNetworkModeTriStateAction;
import hk.tormevan.xposed.apmplus.cards.ItemCard;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;
import hk.tormevan.xposed.apmplus.util.IabHelper;
import hk.tormevan.xposed.apmplus.util.IabResult;

import it.gmariotti.cardslib.library.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules that the jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void sequenceStrings() {
        // Sequences are space-separated ids each followed by a space; removeItem drops every copy
        // of the id, so "2 1 2 3 2 " minus 2 leaves "1 3 ", and removing the only id leaves "".
        assertEquals("1 2 3 ", SeqStrHandler.addItem("1 2 ", 3));
        assertEquals("1 3 ", SeqStrHandler.removeItem("2 1 2 3 2 ", 2));
        assertEquals("", SeqStrHandler.removeItem("2 ", 2));
        // An empty string gives an empty list, while any non-numeric token throws
        // NumberFormatException.
        assertTrue(SeqStrHandler.seqStrToIntList("").isEmpty());
        try {
            SeqStrHandler.seqStrToIntList("1 x ");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void itemNamesIconsAndColours() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Unknown id 920 yields "Unknown option 2" instead of throwing; 201 and 1 show that added
        // and stock ids both map to names.
        assertEquals("Unknown option 2", MyConst.getNameFromIdWithDesc(res, 920));
        assertEquals("Fake power off", MyConst.getNameFromIdWithDesc(res, 201));
        assertEquals("Power off", MyConst.getNameFromIdWithDesc(res, 1));
        // Mode 6 returns the static customThemeColor, so the test sets it first; mode 0 gives
        // white.
        MyConst.customThemeColor = Color.RED;
        assertEquals(Color.RED, MyConst.getThemeColor(6));
        assertEquals(Color.WHITE, MyConst.getThemeColor(0));
        assertEquals(4, MyConst.getAllNetworkTriStateIcons(res, 1).size());
        try {
            // Unlike the name lookup, an unknown id here throws ArrayIndexOutOfBoundsException.
            MyConst.getDrawableFromId(res, 12345, 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void itemCardsTellStockFromAddedAndShowTheirVisibility() {
        Activity activity = AppTest.start();
        // Stock item 3 with _pref_vis 3 reads Hidden, and stock 407 with none set reads Always
        // shown; added item 306 gets "Added option" and an empty second line despite its own
        // _pref_vis of 9.
        activity.getSharedPreferences("XPOSED_PREF", 0).edit().putInt("3_pref_vis", 3).putInt("306_pref_vis", 9).commit();
        assertEquals("Stock option\nHidden", details(activity, 3));
        assertEquals("Stock option\nAlways shown", details(activity, 407));
        assertEquals("Added option\n", details(activity, 306));
    }

    /**
     * Wraps a new ItemCard for id in a CardView and returns the text of its details view.
     */
    private static String details(Activity activity, int id) {
        CardView card = new CardView(activity);
        card.setCard(new ItemCard(activity, id));
        return ((TextView) card.findViewById(R.id.details)).getText().toString();
    }

    @Test
    public void drawerRowsKeepTheirSections() {
        MainActivity activity = AppTest.start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Six rows: the large divider at position 1 is white, the one at position 3 is 0xFF80CBC4,
        // and the small row at position 5 reads PRO.
        assertEquals(6, drawer.getAdapter().getCount());
        View lastLarge = drawer.getAdapter().getView(3, null, drawer);
        View firstLarge = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(Color.WHITE, ((ColorDrawable) firstLarge.findViewById(R.id.divider_large).getBackground()).getColor());
        assertEquals(0xFF80CBC4, ((ColorDrawable) lastLarge.findViewById(R.id.divider_large).getBackground()).getColor());
        View small = drawer.getAdapter().getView(5, null, drawer);
        assertEquals("PRO", ((TextView) small.findViewById(R.id.tv_drawer_item_small)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w470dp-h240dp-land")
    public void drawerScrollsToProOnAShortScreen() {
        MainActivity activity = AppTest.start();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppTest.idle();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertTrue(drawer.getLastVisiblePosition() < 5);
        drawer.scrollListBy(1000);
        AppTest.idle();
        assertEquals(5, drawer.getLastVisiblePosition());
        // getChildAt counts only visible rows, so adapter position 5 is offset by the first
        // visible position.
        View pro = drawer.getChildAt(5 - drawer.getFirstVisiblePosition());
        assertEquals("PRO", ((TextView) pro.findViewById(R.id.tv_drawer_item_small)).getText().toString());
        // Clicking PRO must add the fragment tagged "pro".
        drawer.performItemClick(pro, 5, 5);
        AppTest.idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("pro") != null);
    }

    @Test
    public void networkChoicesMapToModesForEachOptionSet() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable[] icons = {new ColorDrawable(), new ColorDrawable(), new ColorDrawable(), new ColorDrawable()};
        // Row k gives the mode at each of the three shown positions under option set k: set 0
        // leaves out mode 0, set 1 mode 3 and set 2 mode 1. Each mode maps back to its position,
        // and position 3 gives -1.
        int[][] shown = {{1, 2, 3}, {0, 1, 2}, {0, 2, 3}};
        for (int options = 0; options < 3; options++) {
            XNetworkModeTriStateAction action = XNetworkModeTriStateAction.newInstance(context, context,
                    Arrays.asList(icons), Arrays.asList("Off", "2G", "3G", "4G"), options);
            for (int position = 0; position < 3; position++) {
                int mode = action.getChoiceModeFromPosition(position);
                assertEquals(shown[options][position], mode);
                assertEquals(position, action.getPositionFromChoiceMode(mode));
            }
            assertEquals(-1, action.getChoiceModeFromPosition(3));
        }
        // A mode the set leaves out maps to position -1, here mode 0 under set 0.
        assertEquals(-1, XNetworkModeTriStateAction.newInstance(context, context, Arrays.asList(icons),
                Arrays.asList("Off", "2G", "3G", "4G"), 0).getPositionFromChoiceMode(0));
    }

    @Test
    public void storeClientResultsAndErrors() throws Exception {
        // With an empty message getMessage is "code:description"; with a message it appends the
        // description as "(response: ...)", and -1 counts as failure.
        assertEquals("3:Billing Unavailable", new IabResult(3, "").getMessage());
        assertEquals("No store (response: -1005:User cancelled)", new IabResult(-1005, "No store").getMessage());
        assertTrue(new IabResult(-1, null).isFailure());
        assertEquals("-1001:Remote exception during initialization", IabHelper.getResponseDesc(-1001));
        assertEquals("99:Unknown", IabHelper.getResponseDesc(99));

        // With no billing service registered, startSetup has already called back with response 3
        // when it returns; queryInventoryAsync then throws IllegalStateException, and
        // handleActivityResult returns false for request code 42.
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication());
        final IabResult[] setup = new IabResult[1];
        helper.startSetup(result -> setup[0] = result);
        assertEquals("Billing service unavailable on device. (response: 3:Billing Unavailable)", setup[0].getMessage());
        try {
            helper.queryInventoryAsync(true, null, (result, inventory) -> { });
            fail();
        } catch (IllegalStateException expected) {
        }
        assertFalse(helper.handleActivityResult(42, Activity.RESULT_OK, new Intent()));
    }
}
