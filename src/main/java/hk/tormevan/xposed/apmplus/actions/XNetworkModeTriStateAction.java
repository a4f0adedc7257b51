/*
 * A three-option menu item that switches mobile data on or off and changes the preferred network
 * type. The caller passes at least four icons and labels; newInstance records a static display
 * mode and drops one entry. The two mapping methods then translate between the three shown
 * positions and choice modes 0 to 3, where 0 turns data off and 1 to 3 send a networkType.
 * initialSelection reads the data state and preferred_network_mode to pick the highlighted
 * position and set usesCDMAEVDO, which handleOnClick uses to choose the networkType in a
 * CHANGE_NETWORK_TYPE broadcast. Since this state is static, the latest newInstance and
 * initialSelection calls govern every instance.
 */
package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import hk.tormevan.xposed.apmplus.XMain;
import hk.tormevan.xposed.apmplus.helpers.XCommonFunc;

import java.util.ArrayList;
import java.util.List;

public class XNetworkModeTriStateAction extends XTriStateAction {

    private static void log(String str) {
        XMain.log("XNetworkModeTriStateAction", str);
    }

    public XNetworkModeTriStateAction(Context context, Context modContext,
            Drawable[] icons, String[] labels) {
        super(context, modContext, icons, labels);
    }

    /**
     * Static and initially 0. It holds the last choice mode derived in initialSelection and is
     * used again when the setting is missing or holds an unhandled value.
     */
    private static int initialChoiceMode = 0;
    /**
     * Which choice mode is hidden: 1 hides choice 3, 2 hides choice 1, and any other value hides
     * choice 0. It is private and set only by newInstance.
     */
    private static int optionsToShowMode = 0;
    /**
     * Set by initialSelection from the preferred network mode; it selects which default
     * networkType handleOnClick sends.
     */
    public static boolean usesCDMAEVDO = false;

    /**
     * Maps a choice mode to its list position after newInstance's removal. The hidden choice, or
     * any value outside 0 to 3, gives -1. Example with mode 2 (choice 1 hidden): choice 0 gives 0,
     * 2 gives 1 and 3 gives 2.
     */
    public int getPositionFromChoiceMode(int choiceMode) {
        int result = 0;
        switch (optionsToShowMode) {
        case 1:
            switch (choiceMode) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = -1;
                break;
            default:
                result = -1;
            }
            break;
        case 2:
            switch (choiceMode) {
            case 0:
                result = 0;
                break;
            case 1:
                result = -1;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            default:
                result = -1;
            }
            break;
        default:
            switch (choiceMode) {
            case 0:
                result = -1;
                break;
            case 1:
                result = 0;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            default:
                result = -1;
            }
            break;
        }
        return result;
    }

    /**
     * Inverse of getPositionFromChoiceMode for positions 0 to 2; any other position gives -1,
     * which handleOnClick ignores. In the default mode, position 0 gives choice 1 and position 2
     * gives choice 3.
     */
    public int getChoiceModeFromPosition(int pos) {
        int result = 0;
        switch (optionsToShowMode) {
        case 1:
            switch (pos) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                result = -1;
            }
            break;
        case 2:
            switch (pos) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            default:
                result = -1;
            }
            break;
        default:
            switch (pos) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            default:
                result = -1;
            }
            break;
        }
        return result;
    }

    /**
     * Works on copies, so the caller's lists are left unchanged. It removes the entry whose index
     * equals the hidden choice mode, which keeps positions aligned with the mapping tables. For
     * mode 2, [a,b,c,d] becomes [a,c,d] for choices 0, 2 and 3. Both lists need at least four
     * entries, or remove(3) throws.
     */
    public static XNetworkModeTriStateAction newInstance(Context context,
            Context modContext, List<Drawable> iconList, List<String> labelList,
            int mode) {
        // Static, so this also changes the mappings of any instance already built.
        optionsToShowMode = mode;
        log("mode = " + optionsToShowMode);
        List<Drawable> tmpIconList = new ArrayList<Drawable>(iconList);
        List<String> tmpLabelList = new ArrayList<String>(labelList);
        switch (optionsToShowMode) {
        case 1:
            tmpIconList.remove(3);
            tmpLabelList.remove(3);
            log("Removed 3");
            break;
        case 2:
            tmpIconList.remove(1);
            tmpLabelList.remove(1);
            log("Removed 1");
            break;
        default:
        {
            tmpIconList.remove(0);
            tmpLabelList.remove(0);
            log("Removed 0");
            break;
        }
        }

        return new XNetworkModeTriStateAction(context, modContext,
                tmpIconList.toArray(new Drawable[tmpIconList.size()]),
                tmpLabelList.toArray(new String[tmpLabelList.size()]));
    }

    @Override
    public int getItemId() {
        return 306;
    }

    @Override
    protected int initialSelection() {
        // With data off, choice 0 wins over the stored network mode; in the default mode choice 0
        // has no position, so this returns -1.
        try {
            if (!XCommonFunc.isDataEnabled(mContext))
                return getPositionFromChoiceMode(0);
            int mode = -1;
            // Above JELLY_BEAN the value is read from Settings.Global, otherwise from
            // Settings.Secure. getInt without a default throws SettingNotFoundException when the
            // setting is absent, and the catch below falls back to initialChoiceMode.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mode = Settings.Global.getInt(mContext.getContentResolver(),
                        "preferred_network_mode");
            } else {
                mode = Settings.Secure.getInt(mContext.getContentResolver(),
                        "preferred_network_mode");
            }
            XMain.log("XNetworkModeTriStateAction", "preferred network mode = "
                    + mode);
            // Each handled mode sets usesCDMAEVDO and a choice mode of 1, 2 or 3, then maps that
            // to a position. For example, mode 8 gives usesCDMAEVDO true and choice 3, which is
            // position 2 in the default mode.
            switch (mode) {
            case 11:
            case 9:
            case 12:
                usesCDMAEVDO = false;
                initialChoiceMode = 3;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 4:
            case 6:
                usesCDMAEVDO = true;
                initialChoiceMode = 2;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 2:
                usesCDMAEVDO = false;
                initialChoiceMode = 2;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 3:
            case 0:
                usesCDMAEVDO = false;
                initialChoiceMode = 2;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 1:
                usesCDMAEVDO = false;
                initialChoiceMode = 1;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 5:
                usesCDMAEVDO = true;
                initialChoiceMode = 1;
                return getPositionFromChoiceMode(initialChoiceMode);
            case 8:
            case 10:
                usesCDMAEVDO = true;
                initialChoiceMode = 3;
                return getPositionFromChoiceMode(initialChoiceMode);
            // Unhandled modes leave usesCDMAEVDO and initialChoiceMode as they were and return the
            // previous choice's position.
            default:
                break;
            }

        } catch (Settings.SettingNotFoundException e) {
            XMain.log("XNetworkModeTriStateAction", e);
        }
        return getPositionFromChoiceMode(initialChoiceMode);

    }

    @Override
    protected void handleOnClick(int index) {
        // The intent is sent only if a networkType extra is added below, so choice 0 or an
        // unmapped index (-1) sends nothing.
        Intent intent = new Intent(
                "hk.tormevan.xposed.apmplus.intent.action.CHANGE_NETWORK_TYPE");
        switch (getChoiceModeFromPosition(index)) {
        case 1:
            // Data is switched on first for any network choice, so picking a type also leaves data
            // enabled.
            if (!XCommonFunc.isDataEnabled(mContext))
                XCommonFunc.setDataEnabledStatus(true, mContext);

            // With pref_custom_pnm set, the type comes from the stored preference, whose default
            // matches the fixed value used otherwise. For choice 1 that is 5 when usesCDMAEVDO is
            // true and 1 when it is false.
            if (xPref.getBoolean("pref_custom_pnm", false)) {
                int networkType = xPref
                        .getInt("pref_pnm_2g",
                                usesCDMAEVDO ? 5 : 1);
                intent.putExtra("networkType", networkType);
            } else {
                if (usesCDMAEVDO) {
                    intent.putExtra("networkType", 5);
                } else {
                    intent.putExtra("networkType", 1);
                }
            }
            break;
        case 2:
            // turn on the data
            if (!XCommonFunc.isDataEnabled(mContext))
                XCommonFunc.setDataEnabledStatus(true, mContext);

            if (xPref.getBoolean("pref_custom_pnm", false)) {
                int networkType = xPref.getInt("pref_pnm_3g",
                        usesCDMAEVDO ? 4 : 0);
                intent.putExtra("networkType", networkType);
            } else {
                if (usesCDMAEVDO) {
                    intent.putExtra("networkType", 4);
                } else {
                    intent.putExtra("networkType", 0);
                }
            }
            break;
        // Defaults for this choice are 8 with usesCDMAEVDO and 9 without; the custom value is read
        // from the key exactly as written below.
        case 3:
            // turn on the data
            if (!XCommonFunc.isDataEnabled(mContext))
                XCommonFunc.setDataEnabledStatus(true, mContext);
            // try set network type
            if (xPref.getBoolean("pref_custom_pnm", false)) {
                int networkType = xPref.getInt("_pref_pnm_4g",
                        usesCDMAEVDO ? 8 : 9);
                intent.putExtra("networkType", networkType);
            } else {
                if (usesCDMAEVDO) {
                    intent.putExtra("networkType", 8);
                } else {
                    intent.putExtra("networkType", 9);
                }
            }
            break;
        case 0:
            // Choice 0 only turns data off, and the preferred network type is left as it was.
            XCommonFunc.setDataEnabledStatus(false, mContext);
            break;
        }
        if (intent.hasExtra("networkType"))
            mContext.sendBroadcast(intent);
    }

}
