/*
 * Stand-in for the Xposed framework API (no registry serves it): only the members this module
 * and the host stand-ins call. Hooks are recorded by XposedBridge and run when the host calls the
 * hooked method through XposedBridge.invokeHooked.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
