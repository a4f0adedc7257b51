/*
 * Stand-in for the Xposed framework's XSharedPreferences (no registry serves it): reads another
 * package's shared preferences file, the XML that the app writes, and reads it again on reload().
 */
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class XSharedPreferences {
    private final String mPackageName;
    private final String mPrefFileName;
    private Map<String, Object> mMap = new HashMap<>();

    public XSharedPreferences(String packageName, String prefFileName) {
        mPackageName = packageName;
        mPrefFileName = prefFileName;
        // Reads the file synchronously; the framework's class loads it on a background thread.
        reload();
    }

    public File getFile() {
        String dataDir;
        try {
            dataDir = ActivityThread.currentApplication().getPackageManager()
                    .getApplicationInfo(mPackageName, 0).dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            dataDir = "/data/data/" + mPackageName;
        }
        return new File(dataDir, "shared_prefs/" + mPrefFileName + ".xml");
    }

    @SuppressWarnings("unchecked")
    public synchronized void reload() {
        // Re-read on every reload(); the framework's reload() reads again only when the file's
        // modification time or size changed.
        File file = getFile();
        Map<String, Object> map = new HashMap<>();
        if (file.canRead()) {
            try (InputStream in = new FileInputStream(file)) {
                map = (Map<String, Object>) (Map<?, ?>) XmlUtils.readMapXml(in);
            } catch (Exception e) {
                XposedBridge.log("XSharedPreferences: cannot read " + file + ": " + e);
            }
        }
        mMap = map != null ? map : new HashMap<String, Object>();
    }

    public synchronized String getString(String key, String defValue) {
        Object v = mMap.get(key);
        return v != null ? (String) v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object v = mMap.get(key);
        return v != null ? (Integer) v : defValue;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = mMap.get(key);
        return v != null ? (Boolean) v : defValue;
    }
}
