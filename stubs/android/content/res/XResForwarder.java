/*
 * Stand-in for the Xposed framework's XResForwarder (no registry serves it): a resource of another
 * Resources object, used as the replacement for a system resource.
 */
package android.content.res;

public class XResForwarder {
    private final Resources mResources;
    private final int mId;

    public XResForwarder(Resources resources, int id) {
        mResources = resources;
        mId = id;
    }

    public Resources getResources() {
        return mResources;
    }

    public int getId() {
        return mId;
    }
}
