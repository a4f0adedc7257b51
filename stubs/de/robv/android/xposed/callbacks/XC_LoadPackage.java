/*
 * Stand-in for the Xposed framework API (no registry serves it): only the members this module
 * and the host stand-ins call. Hooks are recorded by XposedBridge and run when the host calls the
 * hooked method through XposedBridge.invokeHooked.
 */
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {
    public static class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
