/*
 * Shows one of three two-card pages, picked by a "mode" argument given to newInstance. Mode 0
 * shows two hide-item cards, one built with true and one with false. Mode 1 shows a settings card
 * and a password-items card. Mode 2 shows cards that add item 201 or item 211. onCreate must run
 * first, since it reads the mode and opens the shared preferences that the later callbacks use.
 * onResume sets the action bar title for the mode and clears the static returnFromSettings flag.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.cards.ATHAddItemCard;
import hk.tormevan.xposed.apmplus.cards.ATHHideItemCard;
import hk.tormevan.xposed.apmplus.cards.ATHPwdItemsCard;
import hk.tormevan.xposed.apmplus.helpers.MyConst;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardView;

/**
 * A simple {@link android.app.Fragment} subclass.
 *
 */
public class ATHInnerFragment extends Fragment {

    /**
     * Page selector read from the arguments; 0 stays in effect when no arguments were set.
     */
    private int mode = 0;
    private MainActivity mainActivity;
    private SharedPreferences xSettings;
    /**
     * Set just before the settings page is opened from mode 1 and cleared on the next onResume.
     * Other code can test it to tell a return from settings apart from a first visit.
     */
    public static boolean returnFromSettings = false;

    public static ATHInnerFragment newInstance() {
        return newInstance(0);
    }

    /**
     * Uses arguments rather than a constructor parameter so that the mode comes back if the system
     * recreates the fragment through the empty constructor.
     */
    public static ATHInnerFragment newInstance(int mode) {
        ATHInnerFragment athInnerFragment = new ATHInnerFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        athInnerFragment.setArguments(args);
        return athInnerFragment;
    }

    public ATHInnerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
        // Both mainActivity and xSettings are kept as fields because onActivityCreated, onResume
        // and the click listeners all depend on them.
        mainActivity = (MainActivity) getActivity();
        xSettings = mainActivity.getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
    }
    /**
     * An instance field initializer runs before any lifecycle callback, so onCreate can use this
     * constant even though it is declared after it.
     */
    private final String XPOSED_PREF = "XPOSED_PREF";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ath_inner, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up through the activity because the fragment's layout is attached
        // to it by this callback.
        CardView cv1 = (CardView) mainActivity.findViewById(R.id.ath_inner_card_1);
        CardView cv2 = (CardView) mainActivity.findViewById(R.id.ath_inner_card_2);

        switch (mode) {
            case 1:
                ATHPwdItemsCard card12 = new ATHPwdItemsCard(mainActivity);
                card12.init();

                Card card11 = new Card(mainActivity);
                CardHeader ch = new CardHeader(mainActivity);
                ch.setTitle(getString(R.string.action_settings));
                card11.addCardHeader(ch);
                card11.setTitle(getString(R.string.change_pwd_settings_summ));
                card11.setOnClickListener(new Card.OnCardClickListener() {
                    @Override
                    public void onClick(Card card, View view) {
                        // The flag is raised before the transaction so it is already set when the
                        // settings page starts.
                        returnFromSettings = true;
                        Fragment f = new SettingsFragment();
                        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, f);
                        // Adding to the back stack lets Back return to this page, and onResume
                        // then resets the flag.
                        ft.addToBackStack("Settings");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                });
                cv1.setCard(card11);
                cv2.setCard(card12);
                break;
            case 2:
                // Whether an item is already added is a substring test on the raw sequence string.
                // An empty default means neither item counts as added.
                String seqStr = xSettings.getString("pref_seq", "");
                final boolean isFakePowerOffAdded = seqStr.contains(String.valueOf(201));
                final boolean isDeviceLockedDescAdded = seqStr.contains(String.valueOf(211));

                ATHAddItemCard card21 = new ATHAddItemCard(mainActivity,
                        getString(R.string.add_fpo_summ), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An unset stock sequence reads as "-", and any value holding "-" blocks
                        // the add with a toast. Otherwise item 201 is added through the activity.
                        if (xSettings.getString("pref_stock_seq", "-").contains("-")) {
                            Toast toast = Toast.makeText(mainActivity, R.string.add_failed, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            mainActivity.onAddItemChosenNoPop(201);
                        }
                    }
                }, isFakePowerOffAdded);
                CardHeader ch21 = new CardHeader(mainActivity);
                ch21.setTitle(MyConst.getNameFromIdWithDesc(201));
                card21.addCardHeader(ch21);
                ATHAddItemCard card22 = new ATHAddItemCard(mainActivity,
                        getString(R.string.add_ath_desc_summ), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same guard as the first card, applied here to adding item 211.
                        if (xSettings.getString("pref_stock_seq", "-").contains("-")) {
                            Toast toast = Toast.makeText(mainActivity, R.string.add_failed, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            mainActivity.onAddItemChosenNoPop(211);
                        }
                    }
                }, isDeviceLockedDescAdded);
                CardHeader ch22 = new CardHeader(mainActivity);
                ch22.setTitle(MyConst.getNameFromIdWithDesc(211));
                card22.addCardHeader(ch22);

                cv1.setCard(card21);
                cv2.setCard(card22);
                break;
            // Because default sits above case 0, any mode other than 1 or 2 shows the mode 0 page.
            default:
            case 0:
                //1st page: ATH without pwd
                //2nd page: ATH with pwd
                ATHHideItemCard card01 = new ATHHideItemCard(mainActivity, true);
                card01.init();
                ATHHideItemCard card02 = new ATHHideItemCard(mainActivity, false);
                card02.init();
                cv1.setCard(card01);
                cv2.setCard(card02);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getString(R.string.ath_card_disable_title);
        // Any unknown mode keeps the disable title assigned above, which matches the page
        // onActivityCreated shows for it.
        switch (mode) {
            default:
            case 0:
                break;
            case 1:
                title = getString(R.string.ath_card_pwd_title);
                break;
            case 2:
                title = getString(R.string.ath_card_specific_items_title);
                break;

        }
        mainActivity.updateActionBarTitle(title);
        returnFromSettings = false;
    }
}
