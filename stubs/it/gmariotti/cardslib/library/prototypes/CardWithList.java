/*
 * Stand-in for cardslib's CardWithList (no registry serves cardslib): a card with a header and
 * one row per child object, each row inflated from getChildLayoutId and set up by setupChildView.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {

    public interface ListObject {
        String getObjectId();
    }

    public static class DefaultListObject implements ListObject {
        protected Card mParentCard;
        protected String mObjectId;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setObjectId(String objectId) {
            mObjectId = objectId;
        }

        @Override
        public String getObjectId() {
            return mObjectId;
        }
    }

    protected List<ListObject> mChildren = new ArrayList<>();

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        CardHeader header = initCardHeader();
        if (header != null) {
            addCardHeader(header);
        }
        initCard();
        List<ListObject> children = initChildren();
        mChildren = children != null ? children : new ArrayList<ListObject>();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    public abstract int getChildLayoutId();

    @Override
    public View getInnerView(Context context, ViewGroup parent) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < mChildren.size(); i++) {
            View row = inflater.inflate(getChildLayoutId(), list, false);
            list.addView(setupChildView(i, mChildren.get(i), row, list));
        }
        return list;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
