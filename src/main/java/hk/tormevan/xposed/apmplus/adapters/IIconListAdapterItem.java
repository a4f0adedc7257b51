/*
 * Extends the text item contract with two Drawable accessors, getIconLeft and getIconRight.
 */
package hk.tormevan.xposed.apmplus.adapters;

import android.graphics.drawable.Drawable;

public interface IIconListAdapterItem extends IBaseListAdapterItem {
    public Drawable getIconLeft();
    public Drawable getIconRight();

}
