/*
 * A single-press menu item that shows the label text and drawable passed to its constructor and
 * reports the fixed item id 109.
 */
package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class XCameraAction extends XSinglePressAction {

    String mLabelText;
    Drawable mCameraIcon;
    private Resources mRes;

    /**
     * The label and icon are kept as given and applied later by setupLabel and setupIcon; the
     * module context's resources are kept in mRes.
     */
    public XCameraAction(Context context, Context modContext, String labelText,
            Drawable icon) {
        super(context, modContext);
        mLabelText = labelText;
        mCameraIcon = icon;
        mRes = modContext.getResources();
    }

    @Override
    public int getItemId() {
        return 109;
    }

    @Override
    protected void setupLabel(TextView labelView) {
        labelView.setText(mLabelText);
    }

    @Override
    protected void setupIcon(ImageView iconView) {
        iconView.setImageDrawable(mCameraIcon);
    }

    @Override
    protected void doOnPress() {
    }
}
