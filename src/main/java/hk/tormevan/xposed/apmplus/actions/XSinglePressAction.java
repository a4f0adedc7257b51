package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;

import hk.tormevan.xposed.apmplus.XMain;

/**
 * An item of the power menu that acts when pressed: a row with an icon and a label. The power menu
 * sees it as one of its own actions through a proxy (XModPM) that forwards the calls here.
 */
public abstract class XSinglePressAction {
    protected Context mContext;
    protected Context mModContext;
    protected XSharedPreferences xPref;

    public XSinglePressAction(Context context, Context modContext) {
        mContext = context;
        mModContext = modContext;
        xPref = XMain.xPref;
    }

    public abstract int getItemId();

    protected abstract void setupLabel(TextView labelView);

    protected abstract void setupIcon(ImageView iconView);

    protected abstract void doOnPress();

    public View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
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

    public void onPress() {
        doOnPress();
    }

    public boolean onLongPress() {
        return false;
    }

    public boolean showDuringKeyguard() {
        return true;
    }

    public boolean showBeforeProvisioning() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }
}
