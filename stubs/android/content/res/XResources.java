/*
 * Stand-in for the Xposed framework's XResources (no registry serves it): the resources of a
 * package in the system, whose drawables the module may replace system-wide by name, with a
 * DrawableLoader or with a forwarded module resource.
 */
package android.content.res;

import android.graphics.drawable.Drawable;

import java.util.Map;
import java.util.TreeMap;

public class XResources extends Resources {
    private static final Map<String, Object> sSystemReplacements = new TreeMap<>();
    public XResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    public abstract static class DrawableLoader {
        public abstract Drawable newDrawable(XResources res, int id) throws Throwable;
    }

    public static void setSystemWideReplacement(String pkg, String type, String name, Object replacement) {
        if (!(replacement instanceof DrawableLoader) && !(replacement instanceof XResForwarder)) {
            throw new IllegalArgumentException("unsupported replacement " + replacement);
        }
        synchronized (sSystemReplacements) {
            sSystemReplacements.put(pkg + ":" + type + "/" + name, replacement);
        }
    }

    /** A new boot of the host: no replacement is left from an earlier one. */
    public static void clearSystemWideReplacements() {
        synchronized (sSystemReplacements) {
            sSystemReplacements.clear();
        }
    }

    /** The replaced system resources by their full names, as the host sees them. */
    public static Map<String, Object> getSystemWideReplacements() {
        synchronized (sSystemReplacements) {
            return new TreeMap<>(sSystemReplacements);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        Object replacement;
        synchronized (sSystemReplacements) {
            replacement = sSystemReplacements.get(getResourceName(id));
        }
        try {
            if (replacement instanceof DrawableLoader) {
                return ((DrawableLoader) replacement).newDrawable(this, id);
            }
            if (replacement instanceof XResForwarder) {
                XResForwarder fwd = (XResForwarder) replacement;
                return fwd.getResources().getDrawable(fwd.getId(), null);
            }
        } catch (Throwable t) {
            throw new NotFoundException("replacement of " + getResourceName(id) + " failed: " + t);
        }
        return super.getDrawable(id, theme);
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return getDrawable(id, null);
    }
}
