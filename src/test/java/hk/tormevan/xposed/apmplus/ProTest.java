/*
 * Tests the pro and token purchase flows against StoreBillingService, which setUp builds with a
 * price for SKU_PRO and one per token quantity and then registers as the service bound for the
 * billing intent. storeAnswers takes the purchase activity the app started, checks its sku and
 * feeds back the store's completed purchase as a RESULT_OK result. The tests then await the UI or
 * preference change the purchase should cause, starting MainActivity again where they check state
 * that a later start reads.
 */
package hk.tormevan.xposed.apmplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import hk.tormevan.xposed.apmplus.fragments.ThemeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import static hk.tormevan.xposed.apmplus.AppTest.await;
import static hk.tormevan.xposed.apmplus.AppTest.idle;
import static hk.tormevan.xposed.apmplus.AppTest.latestAlert;
import static hk.tormevan.xposed.apmplus.AppTest.pickDrawer;
import static hk.tormevan.xposed.apmplus.AppTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Pro, with a store on the phone: the test registers the store stand-in and reports purchases. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {
    private Application app;
    private StoreBillingService store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // hasBoughtPro is static, so it is cleared before each test and again inside the first
        // test to show the theme screen sets it itself.
        ThemeFragment.hasBoughtPro = false;
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put(MainActivity.SKU_PRO, "$2.99");
        // Token SKUs are SKU_PREFIX, the quantity and "dt", priced at one dollar per token:
        // SKU_PREFIX + "5dt" costs "$5".
        for (int quantity : new int[]{1, 2, 5, 10, 20, 50, 100}) {
            prices.put(MainActivity.SKU_PREFIX + quantity + "dt", "$" + quantity);
        }
        store = new StoreBillingService(app, prices);
        // The package manager must resolve the billing bind intent to a service, and bindService
        // must map that component to store; both are registered so the app's bind reaches it.
        ResolveInfo billing = new ResolveInfo();
        billing.serviceInfo = new ServiceInfo();
        billing.serviceInfo.packageName = "com.android.vending";
        billing.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private static MainActivity startWithStore() {
        MainActivity activity = start();
        idle();
        return activity;
    }

    /** The store's answer to the purchase flow that the app started. */
    private void storeAnswers(MainActivity activity, String sku) {
        // getNextStartedActivityForResult takes the oldest pending start-for-result, so each call
        // pairs with one purchase flow.
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(sku, flow.intent.getStringExtra("sku"));
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, store.completePurchase(sku, ""));
        idle();
    }

    @Test
    public void aBoughtProShowsAsBoughtAndUnlocksTheCustomColour() throws Exception {
        MainActivity activity = startWithStore();
        pickDrawer(activity, 5);
        final TextView price = (TextView) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pro"))
                .getDialog().findViewById(R.id.tv_pro_price);
        // The price text appears asynchronously, so the test waits until it reads "$2.99".
        await(() -> price.getText().toString().equals("$2.99"));

        activity.buyPro();
        storeAnswers(activity, MainActivity.SKU_PRO);
        // A fresh start must read the purchase back: the dialog then shows Bought with the button
        // disabled and "Thank you!" in place of the price.
        activity = startWithStore();
        pickDrawer(activity, 5);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pro")).getDialog();
        final Button buy = (Button) dialog.findViewById(R.id.btn_pro);
        await(() -> buy.getText().toString().equals("Bought"));
        assertFalse(buy.isEnabled());
        assertEquals("Thank you!", ((TextView) dialog.findViewById(R.id.tv_pro_price)).getText().toString());

        // With hasBoughtPro cleared and pref_match_selected_dialog_theme off, opening drawer entry
        // 2 must set hasBoughtPro again, after which colour mode 6 can be picked and the custom
        // colour preference is enabled.
        ThemeFragment.hasBoughtPro = false;
        activity.getSharedPreferences("XPOSED_PREF", 0).edit().putBoolean("pref_match_selected_dialog_theme", false).commit();
        pickDrawer(activity, 2);
        await(() -> ThemeFragment.hasBoughtPro);
        ScreensTest.pickIconColour(activity, 6);
        assertEquals("6", activity.getSharedPreferences("XPOSED_PREF", 0).getString("pref_icon_color", null));
        assertEquals(true, ((ThemeFragment) AppTest.shown(activity)).findPreference("pref_custom_theme_color").isEnabled());
    }

    @Test
    public void aBoughtTokenRaisesTheCount() throws Exception {
        final MainActivity activity = startWithStore();
        pickDrawer(activity, 5);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("pro")).getDialog();
        // Waiting for a filled price ensures the store's prices have loaded before the token list
        // opens.
        await(() -> !((TextView) dialog.findViewById(R.id.tv_pro_price)).getText().toString().isEmpty());
        dialog.findViewById(R.id.btn_donate).performClick();
        idle();
        ListView tokens = (ListView) latestAlert().findViewById(R.id.lv_donate_token);
        // Row 2 is the third quantity, 5, priced "$5".
        assertEquals("$5", ((TextView) tokens.getAdapter().getView(2, null, tokens).findViewById(R.id.tv_price)).getText().toString());
        tokens.getAdapter().getView(2, null, tokens).findViewById(R.id.btn_buy).performClick();
        storeAnswers(activity, MainActivity.SKU_PREFIX + "5dt");
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_tokens_bought", 0) == 5);

        // A second purchase of 5 through buyToken adds to the count, taking it from 5 to 10 rather
        // than replacing it.
        activity.buyToken(5);
        storeAnswers(activity, MainActivity.SKU_PREFIX + "5dt");
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_tokens_bought", 0) == 10);
    }
}
