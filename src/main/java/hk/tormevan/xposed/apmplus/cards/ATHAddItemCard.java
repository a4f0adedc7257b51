/*
 * Card showing a description and an add button wired to the supplied click listener. When built
 * with added true, the button is relabelled with the added text and disabled; otherwise its text
 * and state come from the inner layout.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.R;

import it.gmariotti.cardslib.library.internal.Card;

public class ATHAddItemCard extends Card {
    String desc;
    View.OnClickListener ocl;
    Boolean added;
    Context context;

    public ATHAddItemCard(Context context, String desc, View.OnClickListener ocl, boolean added) {
        super(context, R.layout.card_add_ath_item_inner);
        this.desc = desc;
        this.ocl = ocl;
        this.added = added;
        this.context = context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        // Both views are looked up in parent, the card's inflated inner layout.
        TextView tvDesc = (TextView) parent.findViewById(R.id.tv_summ);
        Button btnAdd = (Button) parent.findViewById(R.id.btn_add);

        tvDesc.setText(desc);

        btnAdd.setOnClickListener(ocl);

        if (added) {
            btnAdd.setText(context.getString(R.string.added));
            btnAdd.setEnabled(false);
        }
    }
}
