/*
 * Stand-in for the store's billing service (no store is served by any registry). No store is
 * installed on a machine here, so the app finds no billing service and stays unpaid. A test may
 * register this service itself; it then sells the products of its catalogue, and only the test's
 * own call of completePurchase makes it report a purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Map<String, String> mPrices;
    /** Owned purchases by product, as the JSON the store signs. */
    private final Map<String, String> mOwned = new LinkedHashMap<>();
    private int mOrders;

    /** prices: the catalogue, a price label for each product id. */
    public StoreBillingService(Context context, Map<String, String> prices) {
        mContext = context;
        mPrices = prices;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type other than "inapp" gets response 3 in this stub, while the store also serves
        // "subs" subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mPrices.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "price", mPrices.get(sku)));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!mPrices.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return result;
        }
        if (mOwned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return result;
        }
        Intent buy = new Intent(ACTION_BUY).setPackage(mContext.getPackageName())
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The store's answer to the buy intent once the user has paid: the test's own call. */
    public synchronized Intent completePurchase(String sku, String developerPayload) {
        String token = "token-" + (++mOrders);
        String purchase = json("orderId", "order-" + mOrders, "packageName", mContext.getPackageName(),
                "productId", sku, "purchaseState", 0, "purchaseToken", token, "developerPayload", developerPayload);
        mOwned.put(sku, purchase);
        return new Intent().putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(mOwned.keySet());
        ArrayList<String> data = new ArrayList<>(mOwned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> owned : mOwned.entrySet()) {
            if (purchaseToken.equals(object(owned.getValue()).optString("purchaseToken"))) {
                mOwned.remove(owned.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static JSONObject object(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
