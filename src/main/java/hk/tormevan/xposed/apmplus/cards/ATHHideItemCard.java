/*
 * Card listing items by id, each with a spinner that picks its visibility and saves the choice at
 * once. The ids come from the "pref_seq" string in the XPOSED_PREF preferences, parsed by
 * SeqStrHandler, and the card keeps either only the ids in MyConst.commonlyHiddenItems or only the
 * rest, so a pair of cards built with true and false splits the list between them. Each ItemObject
 * reads and writes its own "<id>_pref_vis" integer in those preferences.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ATHHideItemCard extends CardWithList {

    SharedPreferences xSettings;

    Context mContext;

    /**
     * Chooses which half of the sequence this card shows and which header title it uses.
     */
    boolean mIsMostDisabled;

    public ATHHideItemCard(Context context, boolean isMostDisabled) {

        super(context);
        xSettings = context.getSharedPreferences("XPOSED_PREF", Context.MODE_WORLD_READABLE);
        mContext = context;
        mIsMostDisabled = isMostDisabled;
    }

    @Override
    protected CardHeader initCardHeader() {
        //Add Header
        CardHeader cardHeader = new CardHeader(mContext);

        //Set the title
        cardHeader.setTitle(mContext.getString(mIsMostDisabled ? R.string.items_usual_header : R.string.other_items_header ));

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
        // Order follows the stored sequence. Example: with seq [3, 7, 9] and only 7 commonly
        // hidden, the true card lists 7 and the false card lists 3 and 9.
        if (mIsMostDisabled) {
            seq.retainAll(MyConst.commonlyHiddenItems);
        } else {
            seq.removeAll(MyConst.commonlyHiddenItems);
        }
        for (Integer i: seq) {
            ItemObject io = new ItemObject(this, i);
            mObjects.add(io);
        }
        return mObjects;
    }

    @Override
    public View setupChildView(int i, ListObject listObject, View convertView, ViewGroup viewGroup) {
        TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
        final Spinner visSpinner = (Spinner) convertView.findViewById(R.id.vis_spinner);

        final ItemObject itemObject = (ItemObject) listObject;

        tvItem.setText(itemObject.getName());

        // Options come from the item_visibility array and the selected position itself is stored,
        // so stored values are indices into this array and are restored with setSelection.
        String[] itemVisibilitiesArr = mContext.getResources().getStringArray(R.array.item_visibility);
        ArrayList<String> itemVisibilitiesList = new ArrayList<String>();
        itemVisibilitiesList.addAll(Arrays.asList(itemVisibilitiesArr));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, itemVisibilitiesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        visSpinner.setAdapter(adapter);
        visSpinner.setSelection(itemObject.getVis());

        visSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Each selection is written straight to preferences with commit, which writes
                // synchronously.
                itemObject.changeVisToSettings(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return convertView;
    }

    @Override
    public int getChildLayoutId() {
        return R.layout.card_ath_disable_item_listobj;
    }


    public class ItemObject extends DefaultListObject {

        private String name;
        private int vis;
        private int mItemId;

        public ItemObject(Card parentCard, int itemId) {
            super(parentCard);
            setItemId(itemId);
            setObjectId(String.valueOf(itemId));
            setName(MyConst.getNameFromIdWithDesc(itemId));
            // Defaults to 0, the first spinner option, when nothing is stored. Example key: item
            // 12 uses "12_pref_vis".
            setVis(xSettings.getInt(getItemId() + "_pref_vis", 0));
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getVis() {
            return vis;
        }

        public void setVis(int vis) {
            this.vis = vis;
        }

        /**
         * Updates the in-memory value and persists it under the key the constructor reads, so a
         * rebuilt card shows the new choice.
         */
        public void changeVisToSettings(int vis) {
            this.vis = vis;

            //Modify preference and save

            SharedPreferences.Editor et = xSettings.edit();
            et.putInt(getItemId() + "_pref_vis", vis);
            et.commit();

        }

        public int getItemId() {
            return mItemId;
        }

        public void setItemId(int id) {
            this.mItemId = id;
        }
    }
}
