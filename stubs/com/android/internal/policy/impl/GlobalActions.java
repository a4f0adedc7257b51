/*
 * Stand-in for the system's power menu, GlobalActions of Android 4.1-5.1 (the phone's system is
 * not served by any registry): its Action interface, the stock actions power off, airplane mode
 * and silent mode, the item list mItems with its adapter mAdapter, and createDialog, which the
 * host calls through the Xposed stand-in so that a module's hooks on it run. Pressing a row calls
 * its action.
 */
package com.android.internal.policy.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XposedBridge;

import java.util.ArrayList;

public class GlobalActions implements DialogInterface.OnClickListener {

    public interface Action {
        View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater);

        void onPress();

        boolean onLongPress();

        boolean showDuringKeyguard();

        boolean showBeforeProvisioning();

        boolean isEnabled();
    }

    private final Context mContext;
    private final Resources mResources;
    private ArrayList<Action> mItems;
    private MyAdapter mAdapter;
    private AlertDialog mDialog;
    private boolean mAirplaneModeOn;
    private boolean mSilentModeOn;

    /** systemResources: the resources of the "android" package, which a module may replace. */
    public GlobalActions(Context context, Resources systemResources) {
        mContext = context;
        mResources = systemResources;
    }

    public AlertDialog showDialog() throws Throwable {
        mDialog = (AlertDialog) XposedBridge.invokeHooked(
                GlobalActions.class.getDeclaredMethod("createDialog"), this);
        mDialog.show();
        return mDialog;
    }

    private AlertDialog createDialog() {
        mItems = new ArrayList<Action>();
        mItems.add(new SinglePressAction(id("drawable", "ic_lock_power_off"), id("string", "global_action_power_off")) {
            @Override
            public void onPress() {
                // Power off only prints a line in this stub. Android's power off action shuts the
                // device down.
                System.out.println("system: shutting down");
            }
        });
        mItems.add(new ToggleAction(id("drawable", "ic_lock_airplane_mode"), id("drawable", "ic_lock_airplane_mode_off"),
                id("string", "global_actions_toggle_airplane_mode")) {
            @Override
            public void onPress() {
                // Airplane mode only flips a field here. Android's toggle writes the airplane mode
                // setting and broadcasts the change.
                mAirplaneModeOn = !mAirplaneModeOn;
                System.out.println("system: airplane mode " + (mAirplaneModeOn ? "on" : "off"));
            }

            @Override
            boolean isOn() {
                return mAirplaneModeOn;
            }
        });
        mItems.add(new ToggleAction(id("drawable", "ic_lock_silent_mode"), id("drawable", "ic_lock_silent_mode_off"),
                id("string", "global_action_toggle_silent_mode")) {
            @Override
            public void onPress() {
                // Silent mode only flips a field here. Android's toggle changes the ringer mode
                // through the audio service.
                mSilentModeOn = !mSilentModeOn;
                System.out.println("system: silent mode " + (mSilentModeOn ? "on" : "off"));
            }

            @Override
            boolean isOn() {
                return mSilentModeOn;
            }
        });
        mAdapter = new MyAdapter();
        return new AlertDialog.Builder(mContext).setAdapter(mAdapter, this).create();
    }

    private int id(String type, String name) {
        return mResources.getIdentifier(name, type, "android");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mAdapter.getItem(which).onPress();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count covers every item in this stub. Android's adapter skips items that must
            // not show during the keyguard or before provisioning.
            return mItems.size();
        }

        @Override
        public Action getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).create(mContext, convertView, parent, LayoutInflater.from(mContext));
        }
    }

    private View row(Context context, int iconResId, int messageResId) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 16, 24, 16);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(mResources.getDrawable(iconResId));
        row.addView(icon, new LinearLayout.LayoutParams(72, 72));
        TextView label = new TextView(context);
        label.setText(mResources.getString(messageResId));
        label.setPadding(24, 0, 0, 0);
        row.addView(label);
        return row;
    }

    public abstract class SinglePressAction implements Action {
        private final int mIconResId;
        private final int mMessageResId;

        protected SinglePressAction(int iconResId, int messageResId) {
            mIconResId = iconResId;
            mMessageResId = messageResId;
        }

        @Override
        public View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater) {
            return row(context, mIconResId, mMessageResId);
        }

        @Override
        public boolean onLongPress() {
            return false;
        }

        @Override
        public boolean showDuringKeyguard() {
            return true;
        }

        @Override
        public boolean showBeforeProvisioning() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    public abstract class ToggleAction extends SinglePressAction {
        protected int mEnabledIconResId;
        protected int mDisabledIconResid;
        protected int mMessageResId;

        protected ToggleAction(int enabledIconResId, int disabledIconResid, int messageResId) {
            super(enabledIconResId, messageResId);
            mEnabledIconResId = enabledIconResId;
            mDisabledIconResid = disabledIconResid;
            mMessageResId = messageResId;
        }

        abstract boolean isOn();

        @Override
        public View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater) {
            return row(context, isOn() ? mEnabledIconResId : mDisabledIconResid, mMessageResId);
        }
    }
}
