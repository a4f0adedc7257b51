/*
 * Reads and switches mobile data by calling the telephony manager's getDataEnabled and
 * setDataEnabled by name through XposedHelpers, which finds them by reflection at run time.
 */
package hk.tormevan.xposed.apmplus.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.robv.android.xposed.XposedHelpers;

import hk.tormevan.xposed.apmplus.XMain;

/**
 * Mobile data, through the telephony manager's own switch, which the system process may use.
 */
public class XCommonFunc {

    public static boolean isDataEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // callMethod returns Object, so the cast unboxes the Boolean that the method answers.
        return (Boolean) XposedHelpers.callMethod(tm, "getDataEnabled");
    }

    public static void setDataEnabledStatus(boolean enabled, Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        XposedHelpers.callMethod(tm, "setDataEnabled", enabled);
        XMain.logValue("XCommonFunc", "data enabled", enabled);
    }
}
