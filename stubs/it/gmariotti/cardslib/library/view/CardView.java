/*
 * Stand-in for cardslib's CardView (no registry serves cardslib): draws a Card as a white panel
 * with its header title and inner view, and hands clicks and long clicks to the card's listeners.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Rebuilds its children on every setCard call: an optional header title above a frame holding the
 * card's inner view, then sets or clears the click and long-click handlers, so a card without
 * listeners leaves the panel unclickable.
 */
public class CardView extends LinearLayout {
    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setStroke(1, 0xFFBDBDBD);
        background.setCornerRadius(6);
        setBackground(background);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setCard(final Card card) {
        removeAllViews();
        if (card.getCardHeader() != null) {
            TextView header = new TextView(getContext());
            header.setText(card.getCardHeader().getTitle());
            header.setTextSize(18);
            header.setTextColor(0xFF212121);
            addView(header);
        }
        FrameLayout inner = new FrameLayout(getContext());
        View innerView = card.getInnerView(getContext(), inner);
        inner.addView(innerView);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        card.setupInnerViewElements(inner, innerView);

        if (card.getOnClickListener() != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.getOnClickListener().onClick(card, view);
                }
            });
        } else {
            setOnClickListener(null);
            setClickable(false);
        }
        if (card.getOnLongClickListener() != null) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return card.getOnLongClickListener().onLongClick(card, view);
                }
            });
        } else {
            setOnLongClickListener(null);
            setLongClickable(false);
        }
    }
}
