/*
 * Stand-in for cardslib's Card (no registry serves cardslib): a card with an optional header,
 * an inner layout set up by setupInnerViewElements, an id and click listeners. Only the members
 * that this project calls. CardView draws it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    public interface OnLongCardClickListener {
        boolean onLongClick(Card card, View view);
    }

    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;
    protected String mId;
    protected CardHeader mCardHeader;
    protected OnCardClickListener mOnClickListener;
    protected OnLongCardClickListener mOnLongClickListener;

    public Card(Context context) {
        this(context, 0);
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    /** The inner view: the inner layout inflated into parent, or a text view for the title. */
    public View getInnerView(Context context, ViewGroup parent) {
        if (mInnerLayout != 0) {
            return LayoutInflater.from(context).inflate(mInnerLayout, parent, false);
        }
        TextView title = new TextView(context);
        title.setTextColor(0xFF424242);
        return title;
    }

    /** Fills the inner view; the default shows the title in the default inner view. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (mInnerLayout == 0 && view instanceof TextView) {
            ((TextView) view).setText(mTitle);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public OnCardClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnLongClickListener(OnLongCardClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public OnLongCardClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }
}
