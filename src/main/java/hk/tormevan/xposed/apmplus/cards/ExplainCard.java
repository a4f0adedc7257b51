/*
 * Card showing a title, an explanation text and a clickable row with an icon and a label, whose
 * click listener comes from the caller. The six-argument constructor stores these values, and
 * setupInnerViewElements binds them to the inner layout's views after the base card's own setup.
 * The two-argument constructor leaves them unset.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.R;

import it.gmariotti.cardslib.library.internal.Card;

public class ExplainCard extends Card {
    //Card element

    protected String mTitle;
    protected String mExplainText;
    protected String mClickText;

    protected Drawable mIconClickDrawable;

    protected View.OnClickListener ocl;

    public ExplainCard(final Context context, String title, String explain, Drawable icon, String click, View.OnClickListener onClickListener) {
        this(context, R.layout.explain_card);

        this.mExplainText = explain;
        this.mIconClickDrawable = icon;
        this.mClickText = click;
        this.ocl = onClickListener;
        this.mTitle = title;
    }

    public ExplainCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        super.setupInnerViewElements(parent, view);

        mySetupInnerViewElements(parent, view);
    }

    /**
     * Looks up every view in parent, so the inner layout must contain all five ids used here; a
     * missing id gives a null view.
     */
    public void mySetupInnerViewElements(ViewGroup parent, View view) {
        TextView explainText = (TextView) parent.findViewById(R.id.tv_explain_summ);
        LinearLayout llClick = (LinearLayout) parent.findViewById(R.id.ll_click);
        ImageView ivIcon = (ImageView) parent.findViewById(R.id.iv_click_icon);
        TextView tvClick = (TextView) parent.findViewById(R.id.tv_click);
        TextView tvTitle = (TextView) parent.findViewById(R.id.tv_explain_title);
        //setup explain text
        tvTitle.setText(mTitle);
        explainText.setText(mExplainText);

        //setup click text
        //setup icon
        //setup on click
        llClick.setOnClickListener(ocl);

        ivIcon.setImageDrawable(mIconClickDrawable);
        tvClick.setText(mClickText);
    }

}
