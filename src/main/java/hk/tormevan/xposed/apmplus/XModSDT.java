/*
 * Hooks ShutdownThread.shutdown and reboot on Android 4.1 through 4.4. Just before either runs,
 * the hook swaps its Context argument for one wrapped in Theme.DeviceDefault or its Light variant,
 * as chosen in preferences, and shutdown also has its confirm flag overridden. The class lives in
 * different packages on 4.1 and on 4.2–4.4, so init picks the name by API level; other levels
 * install nothing. shouldMod gates hook installation at init and is consulted again on every
 * shutdown call. init must run first because the hooks read the static xPref it stores, and every
 * call rewrites the shared subDialogTheme.
 */
package hk.tormevan.xposed.apmplus;

import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;

public class XModSDT {
	private static XSharedPreferences xPref;
	private static Class<?> shutdownThreadClass = null;
	/**
	 * Holds the Context of the most recent hooked call; it is overwritten on each call and read
	 * only within that call.
	 */
	private static Context mContext;
	/**
	 * Resolved theme choice: 1 selects Theme.DeviceDefault.Light and 2 selects
	 * Theme.DeviceDefault. Any other value leaves the context unchanged. A stored -1 under the
	 * stock-sub-dialog key falls back to pref_dialog_theme.
	 */
	private static int subDialogTheme;

	public static void init(final XSharedPreferences pref,
			ClassLoader classLoader) {
		xPref = pref;

		try {
			// Hooks are installed only if shouldMod allows it at this moment, so a preference
			// change made later has no effect until init runs again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				XMain.log("XModSDT", "android 4.2-4.4");
				if (shouldMod()) {
					// On 4.2 through 4.4 the class is under com.android.server.power; on 4.1 the
					// same hooks target com.android.server.pm.
					shutdownThreadClass = XposedHelpers.findClass(
							"com.android.server.power.ShutdownThread",
							classLoader);
					
					XposedHelpers.findAndHookMethod(shutdownThreadClass, "shutdown",
							Context.class, boolean.class,
							new XC_MethodHook() {
								@Override
								protected void beforeHookedMethod(
										XC_MethodHook.MethodHookParam param) throws Throwable {
									modShutDown(param);
								}
							});
					
					// reboot takes (Context, String, boolean); only its Context argument is ever
					// changed.
					XposedHelpers.findAndHookMethod(shutdownThreadClass, "reboot",
							Context.class,String.class, boolean.class,
							new XC_MethodHook() {
								@Override
								protected void beforeHookedMethod(
										XC_MethodHook.MethodHookParam param) throws Throwable {
									modReboot(param);
								}
							});
				}
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
				XMain.log("XModSDT", "android 4.1");
				if (shouldMod()) {

					shutdownThreadClass = XposedHelpers.findClass(
							"com.android.server.pm.ShutdownThread",
							classLoader);
					XposedHelpers.findAndHookMethod(shutdownThreadClass, "shutdown",
							Context.class, boolean.class,
							new XC_MethodHook() {
								@Override
								protected void beforeHookedMethod(
										XC_MethodHook.MethodHookParam param) throws Throwable {
									modShutDown(param);
								}
							});
					
					XposedHelpers.findAndHookMethod(shutdownThreadClass, "reboot",
							Context.class,String.class, boolean.class,
							new XC_MethodHook() {
								@Override
								protected void beforeHookedMethod(
										XC_MethodHook.MethodHookParam param) throws Throwable {
									modReboot(param);
								}
							});
				}

			} else {
				XMain.logValue("XModSDT", "api level", Build.VERSION.SDK_INT);
				XMain.log("XModSDT", "unsupported");
			}
		} catch (Throwable t) {
			XMain.log("XModSDT", t);
		}
	}

	/**
	 * Also writes subDialogTheme as a side effect. Within init's API range isLollipop is false, so
	 * the else branch decides. Theme 0 with confirm true returns false and leaves the stock dialog
	 * alone. Theme 0 with confirm false returns true so the confirm flag can be overridden. Any
	 * nonzero theme returns true. The confirm default of !isLollipop() is true on these versions.
	 */
	private static boolean shouldMod() {
		boolean result = true;
		subDialogTheme = Integer.parseInt(xPref.getString(
				"pref_stock_sub_dialog_theme", "-1"));
		XMain.logValue("XModSDT", "subDialogTheme", subDialogTheme);
		if (subDialogTheme == -1) {
			subDialogTheme = Integer.parseInt(xPref.getString("pref_dialog_theme",
					"0"));
		}

		XMain.logValue("XModSDT", "subDialogTheme considering dialogTheme",
				subDialogTheme);

		boolean showConfirmDialog = xPref.getBoolean("1_pref_confirm_dialog", !isLollipop());
		XMain.logValue("XModSDT", "showConfirmDialog", showConfirmDialog);

		if (isLollipop()) {
			// no mod for following situations:
			if (subDialogTheme == 0 || !showConfirmDialog) {
				result = false;
			}
		} else {
			// no mod for following situations:
			if (subDialogTheme == 0 && showConfirmDialog == true) {
				result = false;
			}
		}

		return result;
	}

	private static boolean isLollipop() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	private static void modShutDown(XC_MethodHook.MethodHookParam param) {
		mContext = (Context) param.args[0];
		subDialogTheme = Integer.parseInt(xPref.getString(
				"pref_stock_sub_dialog_theme", "-1"));
		XMain.logValue("XModSDT", "subDialogTheme", subDialogTheme);
		if (subDialogTheme == -1) {
			subDialogTheme = Integer.parseInt(xPref.getString("pref_dialog_theme",
					"0"));
		}

		XMain.logValue("XModSDT", "subDialogTheme considering dialogTheme",
				subDialogTheme);

		// The default of true matches shouldMod's default before Lollipop, so both reads agree
		// when the key is absent.
		boolean showConfirmDialog = xPref.getBoolean("1_pref_confirm_dialog", true);
		XMain.logValue("XModSDT", "showConfirmDialog", showConfirmDialog);

		if (shouldMod()) {
			XMain.log("XModSDT", "modding shutdown");

			// Arguments are replaced in beforeHookedMethod, so the original shutdown receives the
			// themed context and, as args[1], the stored confirm flag.
			Context themedContext = mContext;
			// getIdentifier looks the style up by name in the "android" package each time the hook
			// runs.
			switch (subDialogTheme) {
			case 1:
				themedContext = new ContextThemeWrapper(
						mContext,
						mContext.getResources().getIdentifier("Theme.DeviceDefault.Light",
								"style", "android"));
				break;
			case 2:
				themedContext = new ContextThemeWrapper(
						mContext,
						mContext.getResources().getIdentifier("Theme.DeviceDefault",
								"style", "android"));
				break;
			}
			
			// set new context
			param.args[0] = themedContext;

			// show Confirm
			param.args[1] = showConfirmDialog;
		} else {
			XMain.log("XModSDT", "shutdown remain untouched");
		}
	}
	private static void modReboot(XC_MethodHook.MethodHookParam param) {
		mContext = (Context) param.args[0];
		subDialogTheme = Integer.parseInt(xPref.getString(
				"pref_stock_sub_dialog_theme", "-1"));
		XMain.logValue("XModSDT", "subDialogTheme", subDialogTheme);
		if (subDialogTheme == -1) {
			subDialogTheme = Integer.parseInt(xPref.getString("pref_dialog_theme",
					"0"));
		}

		XMain.logValue("XModSDT", "subDialogTheme considering dialogTheme",
				subDialogTheme);

		// Unlike shutdown, reboot is gated only by the theme, not by shouldMod, and its confirm
		// argument is never touched; theme 0 leaves the call unchanged.
		if (subDialogTheme != 0) {
			XMain.log("XModSDT", "modding reboot");

			Context themedContext = mContext;
			switch (subDialogTheme) {
			case 1:
				themedContext = new ContextThemeWrapper(
						mContext,
						mContext.getResources().getIdentifier("Theme.DeviceDefault.Light",
								"style", "android"));
				break;
			case 2:
				themedContext = new ContextThemeWrapper(
						mContext,
						mContext.getResources().getIdentifier("Theme.DeviceDefault",
								"style", "android"));
				break;
			}
			
			// set new context
			param.args[0] = themedContext;

		} else {
			XMain.log("XModSDT", "reboot remain untouched");
		}
	}
}
