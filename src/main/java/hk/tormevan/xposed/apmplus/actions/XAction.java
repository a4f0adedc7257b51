package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XSharedPreferences;

import hk.tormevan.xposed.apmplus.XMain;

/**
 * An item that the module adds to the power menu. The menu sees it as one of its own actions
 * through a proxy (XModPM) that forwards each call to the method of the same name here.
 */
public abstract class XAction {
    protected Context mContext;
    protected XSharedPreferences xPref;

    public XAction(Context context) {
        mContext = context;
        xPref = XMain.xPref;
    }

    public abstract int getItemId();

    public abstract View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater);

    public abstract void onPress();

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
