package hk.tormevan.xposed.apmplus.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it. The purchase state is 0 (purchased), 1 (cancelled) or 2
 * (refunded).
 */
public class Purchase {
    String mSku;
    int mPurchaseState;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getToken() { return mToken; }
}
