/*
 * Stand-in for the Xposed framework's XModuleResources (no registry serves it): the resources of
 * the module's APK, opened from the module's path inside another package's process.
 */
package android.content.res;

public class XModuleResources extends Resources {

    private XModuleResources(AssetManager assets, Resources origRes) {
        super(assets, origRes.getDisplayMetrics(), origRes.getConfiguration());
    }

    public static XModuleResources createInstance(String modulePath, XResources origRes) {
        if (modulePath == null) {
            throw new IllegalArgumentException("modulePath must not be null");
        }
        try {
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, modulePath);
            if (cookie == 0) {
                throw new IllegalArgumentException("cannot open the module at " + modulePath);
            }
            return new XModuleResources(assets, origRes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public XResForwarder fwd(int id) {
        return new XResForwarder(this, id);
    }
}
