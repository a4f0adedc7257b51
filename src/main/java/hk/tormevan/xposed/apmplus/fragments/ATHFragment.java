/*
 * Shows a single card, built in code rather than from a layout, whose buttons lead to the hidden
 * screens, and names the screen in the action bar.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.cards.ATHCard;

import it.gmariotti.cardslib.library.view.CardView;

/**
 * "Access the hidden": the card whose buttons open the hide, password and special item screens.
 */
public class ATHFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CardView cvATH = new CardView(getActivity());
        cvATH.setCard(new ATHCard(getActivity()));
        return cvATH;
    }

    /**
     * The title is set on every resume, not once at creation, so it comes back whenever this
     * screen returns to the front. The host must be a MainActivity or the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBarTitle(R.string.title_ath);
    }
}
