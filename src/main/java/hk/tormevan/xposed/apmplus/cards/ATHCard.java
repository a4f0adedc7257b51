/*
 * Card with three buttons that each open an ATHInnerFragment in the activity's container: with no
 * argument, with 1 and with 2. Each click replaces the current fragment, adds the transaction to
 * the back stack and uses the open transition. The card needs a MainActivity to reach the fragment
 * manager.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.fragments.ATHInnerFragment;

import it.gmariotti.cardslib.library.internal.Card;

public class ATHCard extends Card {

    MainActivity mainActivity;

    /**
     * Only this constructor sets mainActivity, which every button handler uses, so the context
     * must be a MainActivity; a card built through the two-argument constructor has it unset.
     */
    public ATHCard(Context context) {
        this(context, R.layout.ath_card);

        mainActivity = (MainActivity) context;
    }

    public ATHCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        Button btnDisableGo = (Button) parent.findViewById(R.id.btn_disable_go);
        btnDisableGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = ATHInnerFragment.newInstance();
                FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                ft.replace(R.id.container, f);
                // Keeping the transaction on the back stack lets the back button pop the inner
                // fragment and restore the one it replaced.
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });

        Button btnPwdGo = (Button) parent.findViewById(R.id.btn_pwd_go);
        btnPwdGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = ATHInnerFragment.newInstance(1);
                FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                ft.replace(R.id.container, f);
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });

        Button btnSpecificGo = (Button) parent.findViewById(R.id.btn_pwd_specific_go);
        btnSpecificGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = ATHInnerFragment.newInstance(2);
                FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                ft.replace(R.id.container, f);
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });
    }

}
