/*
 * A single-press menu item whose label, icon and id all come from the constructor. Pressing it
 * opens an alert with the stored title and message and one OK button that only dismisses it.
 */
package hk.tormevan.xposed.apmplus.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class XDialogAction extends XSinglePressAction {

    String mLabelText;
    Drawable mLabelIcon;
    String mDialogMsg;
    String mDialogTitle;
    /**
     * Public and mutable, so a caller can change the id that getItemId reports after construction.
     */
    public int itemId;

    public XDialogAction(Context context, Context modContext, String labelText,
            Drawable icon, String dialogTitle, String dialogMsg, int id) {
        super(context, modContext);
        mLabelText = labelText;
        mLabelIcon = icon;
        mDialogMsg = dialogMsg;
        mDialogTitle = dialogTitle;
        itemId = id;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    protected void setupIcon(ImageView iconView) {
        iconView.setImageDrawable(mLabelIcon);
    }

    @Override
    protected void setupLabel(TextView labelView) {
        labelView.setText(mLabelText);
    }

    @Override
    protected void doOnPress() {
        // The builder is rebuilt on every press, so changes to mDialogTitle or mDialogMsg show on
        // the next tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mDialogTitle)
                .setMessage(mDialogMsg)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog dialog = builder.create();
        // The window type has to be set before show(), because it is read when the window is
        // added; this system window type lets the alert appear without an activity of its own.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        dialog.show();
    }
}
