/*
 * Stand-in for the Xposed framework API (no registry serves it): only the members this module
 * and the host stand-ins call. Hooks are recorded by XposedBridge and run when the host calls the
 * hooked method through XposedBridge.invokeHooked.
 */
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    public static final String TAG = "Xposed";
    private static final Map<Member, List<XC_MethodHook>> sHooks = new HashMap<>();

    private XposedBridge() {
    }

    public static synchronized void log(String text) {
        Log.i(TAG, text);
        System.out.println(text);
    }

    public static synchronized void log(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
        System.out.println(Log.getStackTraceString(t));
    }

    public static void hookMethod(Member hookMethod, XC_MethodHook callback) {
        synchronized (sHooks) {
            List<XC_MethodHook> callbacks = sHooks.get(hookMethod);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                sHooks.put(hookMethod, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /** A new boot of the host: no hook is left from an earlier one. */
    public static void clearHooks() {
        synchronized (sHooks) {
            sHooks.clear();
        }
    }

    /**
     * The host's call of a method: the recorded hooks run before and after it, as the framework
     * runs them, and a hook may replace the arguments, the result or the thrown exception.
     */
    public static Object invokeHooked(Member method, Object thisObject, Object... args) throws Throwable {
        List<XC_MethodHook> callbacks;
        synchronized (sHooks) {
            callbacks = sHooks.containsKey(method) ? new ArrayList<>(sHooks.get(method)) : new ArrayList<XC_MethodHook>();
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        int before = 0;
        for (; before < callbacks.size() && !param.returnEarly; before++) {
            try {
                callbacks.get(before).beforeHookedMethod(param);
            } catch (Throwable t) {
                // as the framework does: a failing hook is logged, and the call goes on without it
                log(t);
            }
        }
        if (!param.returnEarly) {
            try {
                param.setResult(invokeOriginalMethod(method, thisObject, param.args));
            } catch (InvocationTargetException e) {
                param.setThrowable(e.getCause());
            }
        }
        for (int i = before - 1; i >= 0; i--) {
            Object result = param.getResult();
            Throwable throwable = param.getThrowable();
            try {
                callbacks.get(i).afterHookedMethod(param);
            } catch (Throwable t) {
                log(t);
                if (throwable != null) {
                    param.setThrowable(throwable);
                } else {
                    param.setResult(result);
                }
            }
        }
        if (param.getThrowable() != null) {
            throw param.getThrowable();
        }
        return param.getResult();
    }

    public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        if (method instanceof Method) {
            ((Method) method).setAccessible(true);
            return ((Method) method).invoke(thisObject, args);
        }
        ((Constructor<?>) method).setAccessible(true);
        return ((Constructor<?>) method).newInstance(args);
    }
}
