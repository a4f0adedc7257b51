package hk.tormevan.xposed.apmplus;

import android.os.PowerManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * Sleep of death: after a fake power off the screen stays off, whatever wakes the phone.
 */
public class XSOD {
    public static boolean isInSOD = false;
    private static boolean hooked = false;

    /** Hooks the power manager's wake-up once, so that it does nothing while isInSOD. */
    public static synchronized void preventScreenOn() {
        if (hooked) {
            return;
        }
        XposedHelpers.findAndHookMethod(PowerManager.class, "wakeUp", long.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                if (isInSOD) {
                    XMain.log("XSOD", "screen kept off");
                    param.setResult(null);
                }
            }
        });
        hooked = true;
    }
}
