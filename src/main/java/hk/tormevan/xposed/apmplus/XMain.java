/*
 * Entry point that the hook framework runs in the system's processes. initZygote records the
 * module path and opens XPOSED_PREF once. The two package hooks act only for the "android"
 * package: they reload that shared copy so the app's latest values apply, then hand it on. XModRes
 * gets it only when pref_change_stock_icon is on, while XModSDT and XModPM always do. The log
 * helpers prefix every message with "apm+/" and the tag.
 */
package hk.tormevan.xposed.apmplus;

import android.graphics.Color;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import hk.tormevan.xposed.apmplus.helpers.MyConst;

/**
 * The module's start, named by assets/xposed_init: the framework calls it at zygote start, and for
 * each package's resources and classes. Only the system's "android" package is changed.
 */
public class XMain implements IXposedHookZygoteInit, IXposedHookInitPackageResources, IXposedHookLoadPackage {
    public static String MODULE_PATH = null;
    public static XSharedPreferences xPref;

    @Override
    public void initZygote(StartupParam startupParam) throws Throwable {
        MODULE_PATH = startupParam.modulePath;
        // One shared copy, created before any package loads; XAction reads it through this field
        // too.
        xPref = new XSharedPreferences("hk.tormevan.xposed.apmplus", "XPOSED_PREF");
    }

    @Override
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
        if (!resparam.packageName.equals("android")) {
            return;
        }
        // Reloaded because the copy made at zygote start holds only the values of that moment.
        xPref.reload();
        if (xPref.getBoolean("pref_change_stock_icon", false)) {
            XModRes.init(resparam, xPref);
        }
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        if (!lpparam.packageName.equals("android")) {
            return;
        }
        xPref.reload();
        // White is used when no custom theme colour was saved.
        MyConst.customThemeColor = xPref.getInt("pref_custom_theme_color", Color.WHITE);
        XModSDT.init(xPref, lpparam.classLoader);
        XModPM.init(xPref, lpparam.classLoader);
    }

    public static void log(String tag, String message) {
        // A tag of XModPM and a message of done give "apm+/XModPM: done".
        XposedBridge.log("apm+/" + tag + ": " + message);
    }

    public static void log(String tag, Throwable t) {
        log(tag, t.toString());
        XposedBridge.log(t);
    }

    public static void logValue(String tag, String name, Object value) {
        log(tag, name + " = " + value);
    }
}
