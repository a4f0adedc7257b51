/*
 * Card listing every item in the stored "pref_seq" sequence except those in
 * MyConst.authNotSupportedItems, each with a toggle that marks whether the item needs a password.
 * The toggle is read from and saved to the boolean "<id>_pref_w_pwd" in the XPOSED_PREF
 * preferences, defaulting to false. While ATHInnerFragment.returnFromSettings is true, toggle
 * changes are reverted to the stored value instead of saved.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.fragments.ATHInnerFragment;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

import java.util.ArrayList;
import java.util.List;

public class ATHPwdItemsCard extends CardWithList {

    Context mContext;
    SharedPreferences xSettings;

    /**
     * Holds the toggle from the most recently bound row; each setupChildView call overwrites it.
     */
    ToggleButton tbLock;

    public ATHPwdItemsCard(Context context) {
        super(context);
        mContext = context;
        xSettings = mContext.getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE);
    }

    @Override
    protected CardHeader initCardHeader() {
        //Add Header
        CardHeader cardHeader = new CardHeader(mContext);

        //Set the title
        cardHeader.setTitle(mContext.getString(R.string.items_pwd_header));

        return cardHeader;
    }

    @Override
    protected void initCard() {

    }

    @Override
    protected List<ListObject> initChildren() {
        List<ListObject> mObjects = new ArrayList<>();
        String seqStr = xSettings.getString("pref_seq", "");
        ArrayList<Integer> seq = SeqStrHandler.seqStrToIntList(seqStr);
        // Items keep the stored sequence order; unsupported ids are left out rather than shown
        // disabled.
        for (Integer i: seq) {
            if (!MyConst.authNotSupportedItems.contains(i)) {
                ItemObject io = new ItemObject(this, i);
                mObjects.add(io);
            }
        }
        return mObjects;
    }

    @Override
    public View setupChildView(int i, ListObject listObject, View convertView, ViewGroup viewGroup) {
        TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
        ToggleButton tbPwd = (ToggleButton) convertView.findViewById(R.id.tb_pwd);
        tbLock = tbPwd;

        final ItemObject itemObject = (ItemObject) listObject;

        tvItem.setText(itemObject.getName());
        Log.d("apm+/ATHPwdItemsCard", " asdf = " + xSettings.getBoolean(itemObject.getItemId() + "_pref_w_pwd", false));
        Log.d("apm+/ATHPwdItemsCard", " asdf = " + itemObject.isPwdEnabled());
        // The toggle shows the stored preference rather than itemObject's cached flag.
        tbPwd.setChecked(xSettings.getBoolean(itemObject.getItemId() + "_pref_w_pwd", false));

        tbPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("apm+/ATHPwdItemsCard", "returnfromsettings = " + ATHInnerFragment.returnFromSettings);
                // Reverting calls setChecked, which re-enters this listener once; that pass finds
                // the button already at the stored value, and setChecked with an unchanged value
                // does not notify, so it stops there.
                if (ATHInnerFragment.returnFromSettings) {
                    boolean origEnabled = xSettings.getBoolean(itemObject.getItemId() + "_pref_w_pwd", false);
                    Log.d("apm+/ATHPwdItemsCard", " qwerty = " + origEnabled);
                    compoundButton.setChecked(origEnabled);
                } else {
                    // Outside that case, each toggle is saved immediately.
                    itemObject.setPwdEnabledToSettings(b);
                }
            }
        });

        // Both labels are measured with the button's own paint, and the wider one plus horizontal
        // padding becomes the width, so the button keeps its size when toggled. Example: labels of
        // 120 px and 140 px with 16 px padding on each side give 172.
        int onTextLength = (int) tbPwd.getPaint().measureText(mContext.getString(R.string.locked));
        int offTextLength = (int) tbPwd.getPaint().measureText(mContext.getString(R.string.unlocked));

        if (onTextLength > offTextLength) {
            tbPwd.setWidth(onTextLength + tbPwd.getPaddingLeft() + tbPwd.getPaddingRight());
        } else {
            tbPwd.setWidth(offTextLength + tbPwd.getPaddingLeft() + tbPwd.getPaddingRight());
        }

        return convertView;
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.card_ath_pwd_listobj;
    }


    public class ItemObject extends DefaultListObject {

        private String name;
        private boolean isPwdEnabled;
        private int mItemId;

        public ItemObject(Card parentCard, int itemId) {
            super(parentCard);
            setItemId(itemId);
            setObjectId(String.valueOf(itemId));
            setName(MyConst.getNameFromIdWithDesc(itemId));

            Log.d("apm+/ATHPwdItemsCard", " pwdEnabled = " + xSettings.getBoolean(getItemId() + "_pref_w_pwd", false) );
            Log.d("apm+/ATHPwdItemsCard", " pwdEnabled = " + xSettings.getBoolean(getItemId() + "_pref_w_pwd", true) );

            // Caches the same stored flag the row's toggle is bound to.
            setPwdEnabled(xSettings.getBoolean(getItemId() + "_pref_w_pwd", false));
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getItemId() {
            return mItemId;
        }

        public void setItemId(int id) {
            this.mItemId = id;
        }

        public boolean isPwdEnabled() {
            return isPwdEnabled;
        }

        public void setPwdEnabled(boolean isPwdEnabled) {
            this.isPwdEnabled = isPwdEnabled;
        }

        /**
         * Updates the cached flag and commits the value under the item's key, which setupChildView
         * and the revert path both read.
         */
        public void setPwdEnabledToSettings(boolean setPwd) {

            Log.d("apm+/ATHPwdItemsCard", " set Pwd = " + setPwd);
            setPwdEnabled(setPwd);

            SharedPreferences.Editor et = xSettings.edit();

            et.putBoolean(getItemId() + "_pref_w_pwd", setPwd);
            et.commit();
        }
    }
}
