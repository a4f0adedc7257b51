/*
 * Talks to the store's billing service over a bound interface. Setup binds and checks for version
 * 3 support, a purchase sends the store's buy intent and ends when the activity passes its result
 * back, and inventory and consume calls run on new threads and post their results to the main
 * looper. The flags mSetupDone and mDisposed gate every step: operations require the first, and
 * callbacks are dropped once the second is set. Results carry the store's codes, from 0 up, or the
 * helper's own negative codes; getResponseDesc describes both.
 */
package hk.tormevan.xposed.apmplus.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the store's in-app billing service (version 3). startSetup binds to the
 * store; until that succeeds every other call throws IllegalStateException. Queries and consumes
 * run on a background thread and answer their listener on the main thread.
 */
public class IabHelper {
    /**
     * Store response codes are zero or positive, and the helper's own codes run downward from
     * -1001; getResponseDesc picks its table by this sign.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String LOG_TAG = "apm+/iab";

    /**
     * Each entry reads code, colon, text. Splitting on the slash gives one entry per code, and
     * getResponseDesc matches entries by prefix.
     */
    private static final String[] RESPONSE_DESCS = ("0:OK/1:User Canceled/2:Unknown/"
            + "3:Billing Unavailable/4:Item unavailable/"
            + "5:Developer Error/6:Error/"
            + "7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESCS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/"
            + "-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/"
            + "-1005:User cancelled/"
            + "-1006:Unknown purchase response/"
            + "-1007:Missing token/"
            + "-1008:Unknown error/"
            + "-1009:Subscriptions not available/"
            + "-1010:Invalid consumption attempt").split("/");

    private final Context mContext;
    /**
     * Bound to the main looper, so posted results reach listeners on the UI thread whatever thread
     * produced them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the service has answered isBillingSupported with OK. checkSetupDone tests
     * this flag before every operation.
     */
    private boolean mSetupDone = false;
    /**
     * Never cleared once set, so a disposed helper delivers no more callbacks; starting again
     * takes a new helper.
     */
    private boolean mDisposed = false;
    /**
     * The request code, product and listener of the one purchase in flight. launchPurchaseFlow
     * sets them and handleActivityResult matches against them; a second launch overwrites the
     * first.
     */
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx) {
        // Holding the application context lets the helper outlive the activity that created it
        // without keeping that activity alive.
        mContext = ctx.getApplicationContext();
    }

    /** Binds to the store's billing service; without a store, billing is unavailable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a successful setup blocks a second call; after a failed one, startSetup may be
        // called again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // No service answers the bind intent, so the listener is told at once, on the calling
        // thread, and nothing is bound. mServiceConn stays null.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // 3 is the billing API version used in every call this class makes.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any answer other than OK, such as a store code like 3 or -1001 from the remote
                // exception, leaves setup undone and is passed on as the result's code.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // Binding is asynchronous: the listener is called later from onServiceConnected, on the
        // main thread.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        mSetupDone = false;
        // Unbinds only when a binding was attempted; startSetup leaves mServiceConn null when no
        // store service is found.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        // With the listener dropped, a late activity result makes handleActivityResult return
        // false.
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A non-OK answer ends the flow at once: the listener gets the store's code, and no
            // purchase state is recorded.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are saved before the intent is sent, because the store's answer comes back
            // later through the activity's result and handleActivityResult.
            mRequestCode = requestCode;
            mPurchasingSku = sku;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // -1004 is the helper's send-intent failure, as listed in HELPER_DESCS.
            listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands on the store's answer to a purchase flow. Returns whether the result was the flow's:
     * other request codes are left to the activity.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no purchase pending, are left to the activity.
        // A repeated result also returns false here, because the listener is cleared below.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called. Each launch then reports at most once, and
        // a new flow started from inside the listener keeps its own listener.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: the activity's RESULT_OK, a store code of OK, and purchase
        // data.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                Purchase purchase = new Purchase(purchaseData);
                // Data for a product other than the one launched is rejected as a bad response.
                if (!mPurchasingSku.equals(purchase.getSku())) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase of another item"), null);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            // With RESULT_OK the store's own code is kept, so 7 reads as Item Already Owned; any
            // other activity result becomes -1006.
            listener.onIabPurchaseFinished(new IabResult(
                    resultCode == Activity.RESULT_OK ? responseCode : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Problem purchasing item."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Binder calls block until the store answers, so the query runs on its own thread.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    int response = queryPurchases(inv);
                    // Product details are fetched only when asked for, and only after the
                    // purchases came back OK.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inv, moreSkus);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // The inventory is posted even on failure, holding whatever was read before the
                // error.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // The result is dropped once dispose has run, including a dispose made
                        // while the thread was still working.
                        if (!mDisposed) listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        // The store answers in pages, each with a continuation token; a null or empty token marks
        // the last page, and pages read before an error stay in inv.
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            if (purchaseDataList == null) return IABHELPER_BAD_RESPONSE;
            for (String purchaseData : purchaseDataList) {
                // Purchases are keyed by product, so a product listed twice keeps its last entry.
                // A malformed entry throws JSONException out of the whole query.
                inv.addPurchase(new Purchase(purchaseData));
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned products come first, then each extra one not already listed: owning a, with extras
        // a and b, asks for a and b.
        ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask for, the result is OK without calling the store, and inv gets no
        // details.
        if (skuList.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        if (responseList == null) return IABHELPER_BAD_RESPONSE;
        for (String thisResponse : responseList) {
            inv.addSkuDetails(new SkuDetails(thisResponse));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The purchase token tells the store which purchase to consume, and the
                    // store's code, OK or an error, is passed on unchanged.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult finalResult = result;
                // Like the inventory result, this is posted to the main thread and dropped after
                // dispose.
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (!mDisposed) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** A description of a response code, the store's (0 to 8) or this helper's (-1001 down). */
    public static String getResponseDesc(int code) {
        // Negative codes are looked up among the helper's entries and others among the store's.
        // The colon in the prefix keeps -100 from matching -1001, and a code found in neither
        // table, such as 9, gives 9:Unknown.
        String[] table = code < 0 ? HELPER_DESCS : RESPONSE_DESCS;
        for (String entry : table) {
            if (entry.startsWith(code + ":")) return entry;
        }
        return code + ":Unknown";
    }
}
