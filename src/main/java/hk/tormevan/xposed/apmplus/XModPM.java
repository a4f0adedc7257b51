/*
 * Changes the system power menu from inside the system process. init hooks the host's
 * createDialog; after each dialog is built, modPowerMenu reads the host's context, item list and
 * adapter through reflection. It writes the stock items to X_PASSBACK_PREF for the app and
 * registers the network receiver on first use. It then appends a proxy for each module item in
 * pref_seq and refreshes the adapter. xPref comes from XMain and is reloaded for each menu, while
 * receiverRegistered lasts for the process.
 */
package hk.tormevan.xposed.apmplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

import hk.tormevan.xposed.apmplus.actions.XAction;
import hk.tormevan.xposed.apmplus.actions.XDialogAction;
import hk.tormevan.xposed.apmplus.actions.XFakePowerOffAction;
import hk.tormevan.xposed.apmplus.actions.XNetworkModeTriStateAction;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hooks the system's power menu (GlobalActions of Android 4.1-5.1). Once the menu is built, the
 * stock items are passed back to the app, and the module's own items of pref_seq are added.
 */
public class XModPM {
    private static final String PACKAGE_NAME = "hk.tormevan.xposed.apmplus";
    private static final String CLASS_GLOBAL_ACTIONS = "com.android.internal.policy.impl.GlobalActions";
    public static final String ACTION_CHANGE_NETWORK_TYPE = PACKAGE_NAME + ".intent.action.CHANGE_NETWORK_TYPE";

    /** Stock items by the name of their label; others count as unknown, 900 to 940. */
    private static final Map<String, Integer> STOCK_IDS = new HashMap<String, Integer>();
    static {
        STOCK_IDS.put("global_action_power_off", 1);
        STOCK_IDS.put("global_action_reboot", 2);
        STOCK_IDS.put("global_actions_toggle_airplane_mode", 3);
        STOCK_IDS.put("global_action_screenshot", 4);
        STOCK_IDS.put("global_action_toggle_silent_mode", 7);
        STOCK_IDS.put("global_action_bug_report", 8);
    }

    private static XSharedPreferences xPref;
    /**
     * Static for the life of the system process, while createDialog runs each time the menu is
     * built, so the receiver is registered once.
     */
    private static boolean receiverRegistered = false;

    private static void log(String message) {
        XMain.log("XModPM", message);
    }

    public static void init(XSharedPreferences pref, ClassLoader classLoader) {
        xPref = pref;
        try {
            Class<?> globalActionsClass = XposedHelpers.findClass(CLASS_GLOBAL_ACTIONS, classLoader);
            final Class<?> actionClass = XposedHelpers.findClass(CLASS_GLOBAL_ACTIONS + "$Action", classLoader);
            // Hooked after the original, so the item list the host built is there to extend.
            XposedHelpers.findAndHookMethod(globalActionsClass, "createDialog", new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    modPowerMenu(param.thisObject, actionClass);
                }
            });
        } catch (Throwable t) {
            // A missing class or method is logged, and the power menu stays stock.
            XMain.log("XModPM", t);
        }
    }

    @SuppressWarnings("unchecked")
    private static void modPowerMenu(Object globalActions, Class<?> actionClass) throws Exception {
        Context context = (Context) XposedHelpers.getObjectField(globalActions, "mContext");
        List<Object> items = (List<Object>) XposedHelpers.getObjectField(globalActions, "mItems");
        // A context of the module's package, ignoring security, lets the system process load the
        // module's resources and preference file.
        Context modContext = context.createPackageContext(PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
        // Reloaded on each menu build, so settings changed in the app apply the next time the menu
        // opens.
        xPref.reload();

        // Runs before the module's items are added, so the stock sequence holds only the host's
        // own items.
        passBackStockItems(context, modContext, items);
        registerNetworkReceiver(context);

        Resources modRes = modContext.getResources();
        // Stored as a string with the default "0", and passed to the icon helpers as a number.
        int colorMode = Integer.parseInt(xPref.getString("pref_icon_color", "0"));
        // Ids that createAction does not know give null and are skipped; the rest are appended
        // after the stock items in pref_seq order.
        for (int id : SeqStrHandler.seqStrToIntList(xPref.getString("pref_seq", ""))) {
            XAction action = createAction(id, context, modContext, modRes, colorMode);
            if (action != null) {
                items.add(asHostAction(action, actionClass));
                log("added item " + id);
            }
        }
        XposedHelpers.callMethod(XposedHelpers.getObjectField(globalActions, "mAdapter"), "notifyDataSetChanged");
    }

    /** pref_stock_seq and the icon names of each stock item, for the app and for XModRes. */
    @SuppressWarnings("deprecation")
    private static void passBackStockItems(Context context, Context modContext, List<Object> items) {
        Resources res = context.getResources();
        SharedPreferences.Editor editor = modContext.getSharedPreferences("X_PASSBACK_PREF",
                Context.MODE_WORLD_WRITEABLE).edit();
        StringBuilder stockSeq = new StringBuilder();
        // Items not in STOCK_IDS get 900, 910, 920 and so on, capped at 940: six unknown items get
        // 900, 910, 920, 930, 940 and 940.
        int unknownId = 900;
        for (Object item : items) {
            // An item class without this field gives null and counts as unknown.
            Integer messageResId = (Integer) fieldOrNull(item, "mMessageResId");
            Integer id = messageResId != null ? STOCK_IDS.get(res.getResourceEntryName(messageResId)) : null;
            if (id == null) {
                id = Math.min(unknownId, 940);
                unknownId += 10;
            }
            // Each id is followed by a space, so three items give "1 2 3 " with a trailing space.
            stockSeq.append(id).append(' ');
            Integer enabledIcon = (Integer) fieldOrNull(item, "mEnabledIconResId");
            Integer icon = (Integer) fieldOrNull(item, "mIconResId");
            // Items with an enabled icon also read mDisabledIconResid and store both names, as
            // 3_edResName and 3_ddResName for id 3; single-icon items store id_dResName; items
            // with neither store no name.
            if (enabledIcon != null) {
                editor.putString(id + "_edResName", res.getResourceEntryName(enabledIcon));
                editor.putString(id + "_ddResName", res.getResourceEntryName((Integer) fieldOrNull(item, "mDisabledIconResid")));
            } else if (icon != null) {
                editor.putString(id + "_dResName", res.getResourceEntryName(icon));
            }
        }
        // MainActivity moves these entries into XPOSED_PREF and clears this file when it next
        // starts or resumes.
        editor.putString("pref_stock_seq", stockSeq.toString());
        editor.commit();
        log("stock sequence = " + stockSeq);
    }

    private static Object fieldOrNull(Object obj, String name) {
        try {
            // XposedHelpers reports a missing field with NoSuchFieldError; any other failure still
            // propagates.
            return XposedHelpers.getObjectField(obj, name);
        } catch (NoSuchFieldError e) {
            return null;
        }
    }

    private static XAction createAction(int id, Context context, Context modContext, Resources modRes, int colorMode) {
        // Only 201, 306 and 211 build an action; 306 also reads which network options to show, 0
        // when unset.
        switch (id) {
            case 201:
                return new XFakePowerOffAction(context, modContext, MyConst.getDrawableFromId(modRes, 201, colorMode));
            case 306:
                return XNetworkModeTriStateAction.newInstance(context, modContext,
                        MyConst.getAllNetworkTriStateIcons(modRes, colorMode),
                        Arrays.asList(modRes.getStringArray(R.array.network_mode_labels)),
                        xPref.getInt("306_pref_network_options_to_show", 0));
            case 211:
                return new XDialogAction(context, modContext, MyConst.getNameFromIdWithDesc(modRes, 211),
                        MyConst.getDrawableFromId(modRes, 211, colorMode), MyConst.getNameFromId(modRes, 211),
                        modRes.getString(R.string.device_is_locked_msg), 211);
            default:
                return null;
        }
    }

    /** The module's action as the host's own Action: each call goes to its method of that name. */
    private static Object asHostAction(final XAction action, Class<?> actionClass) {
        // The proxy is defined in the host's class loader and implements the host's Action type,
        // so it can sit in mItems.
        return Proxy.newProxyInstance(actionClass.getClassLoader(), new Class<?>[]{actionClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(action, args);
                    }
                    // Other calls find a public method of the same name and parameter types on the
                    // action's class; if there is none, getMethod throws NoSuchMethodException to
                    // the caller.
                    return action.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(action, args);
                } catch (InvocationTargetException e) {
                    // Unwrapped so the host sees the action's own exception, not the reflection
                    // wrapper.
                    throw e.getCause();
                }
            }
        });
    }

    /** Sets the preferred network type that XNetworkModeTriStateAction asks for. */
    private static void registerNetworkReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int networkType = intent.getIntExtra("networkType", -1);
                // A missing or negative networkType extra is ignored.
                if (networkType < 0) {
                    return;
                }
                // The global setting is written first; if the telephony call then fails, the
                // setting stays written and only a log line notes it.
                Settings.Global.putInt(context.getContentResolver(), "preferred_network_mode", networkType);
                log("preferred network mode set to " + networkType);
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    XposedHelpers.callMethod(tm, "setPreferredNetworkType", networkType);
                } catch (Throwable t) {
                    log("the phone did not take the network type: " + t);
                }
            }
        }, new IntentFilter(ACTION_CHANGE_NETWORK_TYPE));
        receiverRegistered = true;
    }
}
