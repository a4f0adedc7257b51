/*
 * Builds a power menu row in code, an icon followed by a label, and leaves the icon, the label and
 * the press to subclasses; onPress only forwards to doOnPress.
 */
package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the power menu that acts when pressed: a row with an icon and a label.
 */
public abstract class XSinglePressAction extends XAction {

    /**
     * The module context is accepted but not kept here.
     */
    public XSinglePressAction(Context context, Context modContext) {
        super(context);
    }

    protected abstract void setupLabel(TextView labelView);

    protected abstract void setupIcon(ImageView iconView);

    protected abstract void doOnPress();

    @Override
    public View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and the 72 by 72 icon size are raw pixels, so they are not scaled by screen
        // density.
        row.setPadding(24, 16, 24, 16);
        ImageView icon = new ImageView(context);
        setupIcon(icon);
        row.addView(icon, new LinearLayout.LayoutParams(72, 72));
        TextView label = new TextView(context);
        label.setPadding(24, 0, 0, 0);
        setupLabel(label);
        row.addView(label);
        return row;
    }

    @Override
    public void onPress() {
        doOnPress();
    }
}
