/*
 * Shows the ordered item list stored in the "pref_seq" string of the XPOSED_PREF preferences as
 * draggable cards, and writes the order back whenever it changes. onCreate opens the preference
 * files, onActivityCreated finds the views, wires the add button and sets up the explanation card,
 * and onResume rebuilds mCards from the sequence and binds a drag-drop adapter to it. A sequence
 * containing "-" counts as not set; the stock sequence from "pref_stock_seq" is then used if it
 * has been loaded, and otherwise the list is left as it is and a retry card is shown.
 * constructCardList, resetItems, the retry card and the per-card remove action all share mSeqStr
 * and mCards, so each change to mSeqStr is followed by a rebuild and notifyDataSetChanged.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.cards.ExplainCard;
import hk.tormevan.xposed.apmplus.cards.ItemCard;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import it.gmariotti.cardslib.library.extra.dragdroplist.internal.CardDragDropArrayAdapter;
import it.gmariotti.cardslib.library.extra.dragdroplist.view.CardListDragDropView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

import java.util.ArrayList;

public class ItemFragment extends Fragment {
    private MainActivity mainActivity;
    private CardDragDropArrayAdapter mCardArrayAdapter;
    /**
     * Backing list handed to the adapter in onResume; constructCardList clears and refills this
     * same instance instead of replacing it, so the adapter shows new contents after
     * notifyDataSetChanged.
     */
    private ArrayList<Card> mCards = new ArrayList<Card>();
    private CardListDragDropView mListView;
    private LinearLayout mLayout;
    private CardView cvExplain;
    private SharedPreferences settings, xSettings, xPassBackPref;
    private FloatingActionButton mFAB;
    /**
     * mSeqStr is the sequence the cards are built from and mStockSeqStr the loaded stock sequence;
     * both are re-read from xSettings before each decision that uses them.
     */
    private String mSeqStr, mStockSeqStr;
    /**
     * Read once in onCreate; the hide click in setUpExplainCard writes the preference but leaves
     * this field unchanged.
     */
    private boolean mDontShowExplain = false;

    /**
     * Name of the preference file that holds the sequence strings and the per-item settings keyed
     * by item id.
     */
    private final String XPOSED_PREF = "XPOSED_PREF";
    private final String X_PASSBACK_PREF = "X_PASSBACK_PREF";
    private final String LOG_TAG = "apm+/if";

    public static ItemFragment newInstance() {
        ItemFragment fragment = new ItemFragment();
        return fragment;
    }

    /**
     * The host must be a MainActivity or the cast below throws ClassCastException;
     * setHasOptionsMenu makes onCreateOptionsMenu get called for this fragment.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        // MODE_WORLD_READABLE lets other processes read this file, which is why the deprecation
        // warning is suppressed on this method.
        xSettings = mainActivity.getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
        settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        xPassBackPref = mainActivity.getSharedPreferences(X_PASSBACK_PREF, Context.MODE_WORLD_WRITEABLE);
        mDontShowExplain = settings.getBoolean("dont_show_explain", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu and title are only set while the navigation drawer is closed.
        if (!mainActivity.isDrawerOpen()) {
            inflater.inflate(R.menu.main, menu);
            mainActivity.updateActionBarTitle(R.string.title_item);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "onActivityCreated");

        // Views are looked up through the activity, so this must run after onCreateView has
        // inflated fragment_item.
        mLayout = (LinearLayout) getActivity().findViewById(R.id.ll_item);
        mListView = (CardListDragDropView) getActivity().findViewById(R.id.my_dragdrop_list_view);
        mFAB = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key yields the default "-2", so both a missing and a negative stock
                // sequence block adding and show add_failed instead.
                if (xSettings.getString("pref_stock_seq", "-2").contains("-")) {
                    Toast.makeText(getActivity(), R.string.add_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // AddFragment is put on the back stack; when this fragment resumes, onResume pops
                // the whole stack again.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new AddFragment())
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        });
        // Needs mLayout and mFAB assigned above, since it removes the explain card and sets the
        // button's visibility.
        setUpExplainCard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset is handled here, but the superclass is still called and its result returned.
        if (item.getItemId() == R.id.action_reset) {
            Log.d(LOG_TAG, "reset option clicked");
            resetItems();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();

        //if the fragment is called from other fragment
        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so after returning from
        // AddFragment or DetailsBaseFragment the back stack is empty again.
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The defaults "-10" and "-2" contain "-", so missing keys take the not-set path below.
        mSeqStr = xSettings.getString("pref_seq", "-10");
        Log.d(LOG_TAG, "mSeqStr = " + mSeqStr);
        mStockSeqStr = xSettings.getString("pref_stock_seq", "-2");
        Log.d(LOG_TAG, "mStockSeqStr = " + mStockSeqStr);
        // Example: with both keys missing, mSeqStr is "-10" and mStockSeqStr "-2"; both contain
        // "-", so no rebuild happens and mCards keeps its earlier contents, empty on a first run.
        if (mSeqStr.contains("-")) { //contains negative seq for reboot or now
            if (mStockSeqStr.contains("-")) { //not loaded stock
                //do nothing
            } else {
                mSeqStr = mStockSeqStr;
                constructCardList();
            }
        } else {
            constructCardList();
        }

        // A new adapter is created on each resume, but always over the same mCards list.
        mCardArrayAdapter = new CardDragDropArrayAdapter(getActivity(), mCards);

        // no drag support on long click
        mCardArrayAdapter.setEnableDragSupportOnLongClickOnCard(false);

        if (mListView != null) {
            mListView.setAdapter(mCardArrayAdapter);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(LOG_TAG, "onItemClick");
                Toast.makeText(mainActivity, R.string.drag_handle_hint_2, Toast.LENGTH_LONG).show();
            }
        });

        mListView.setOnItemMovedListener(new OnItemMovedListener() {

            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                // After a drag the cards are refreshed and updatePreference writes the order of
                // mCards into pref_seq right away.
                mCardArrayAdapter.notifyDataSetChanged();
                updatePreference();
            }

        });
    }

    @Override
    public void onPause() {
        // Saves the current arrangement when leaving; updatePreference skips the write when mCards
        // is empty.
        updatePreference();
        super.onPause();
    }

    /**
     * Uses the same rule as onResume to choose between the retry card and the explanation banner:
     * stockListNotLoaded ends up true only when both the sequence and the stock sequence contain
     * "-".
     */
    private void setUpExplainCard() {
        boolean stockListNotLoaded = true;
        mSeqStr = xSettings.getString("pref_seq", "-10");
        Log.d(LOG_TAG, "mSeqStr = " + mSeqStr);
        mStockSeqStr = xSettings.getString("pref_stock_seq", "-2");
        Log.d(LOG_TAG, "mStockSeqStr = " + mStockSeqStr);
        if (mSeqStr.contains("-")) { //contains negative seq for reboot or now
            if (mStockSeqStr.contains("-")) { //not loaded stock
                stockListNotLoaded = true;
            } else {
                stockListNotLoaded = false;
            }
        } else {
            stockListNotLoaded = false;
        }


        cvExplain = (CardView) mLayout.findViewById(R.id.cv_explain_card);
        final LinearLayout llExplain = (LinearLayout) mLayout.findViewById(R.id.ll_explain);
        final LinearLayout llExplainClick = (LinearLayout) llExplain.findViewById(R.id.ll_click);

        final LinearLayout llExplainInner = (LinearLayout) llExplain.findViewById(R.id.ll_explain_inner);
        // Tapping the banner text opens a dialog with the full explanation.
        llExplainInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.explain)
                        .setMessage(R.string.explain_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).show();
            }
        });

        //set listener to embedded LinearLayout to hide it.
        llExplainClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llExplain.setVisibility(View.GONE);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                sp.edit().putBoolean("dont_show_explain", true).apply();
            }
        });

        // card shown while the stock sequence is not loaded
        ExplainCard notLoadedCard = new ExplainCard(mainActivity,
                getString(R.string.stock_seq_not_loaded_title),
                getString(R.string.stock_seq_not_loaded_summ),
                getResources().getDrawable(R.drawable.ic_retry),
                getString(R.string.action_retry),
                new View.OnClickListener() {
                    // Retry re-reads both preferences and, once a usable sequence exists, builds
                    // the cards, removes the retry card, shows the add button and shows the banner
                    // unless it was dismissed; mCardArrayAdapter here is the one onResume created
                    // before any click can arrive.
                    @Override
                    public void onClick(View view) {
                        mSeqStr = xSettings.getString("pref_seq", "-10");
                        Log.d(LOG_TAG, "mSeqStr = " + mSeqStr);
                        mStockSeqStr = xSettings.getString("pref_stock_seq", "-2");
                        Log.d(LOG_TAG, "mStockSeqStr = " + mStockSeqStr);
                        if (mSeqStr.contains("-")) { //contains negative seq for reboot or now
                            if (mStockSeqStr.contains("-")) { //not loaded stock
                                // do nothing
                            } else {
                                mSeqStr = mStockSeqStr;
                                constructCardList();
                                mCardArrayAdapter.notifyDataSetChanged();
                                mLayout.removeView(cvExplain);
                                mFAB.setVisibility(View.VISIBLE);
                                if (!mDontShowExplain) {
                                    llExplain.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            constructCardList();
                            mCardArrayAdapter.notifyDataSetChanged();
                            mLayout.removeView(cvExplain);
                            mFAB.setVisibility(View.VISIBLE);
                            if (!mDontShowExplain) {
                                llExplain.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );
        // While no sequence is usable the add button is hidden so nothing can be added; otherwise
        // the retry card is removed and the banner shown unless dismissed.
        if (stockListNotLoaded) {
            cvExplain.setCard(notLoadedCard);
            mFAB.setVisibility(View.GONE);
        } else {
            if (mDontShowExplain) {
                mLayout.removeView(cvExplain);
                mFAB.setVisibility(View.VISIBLE);
            } else {
                mLayout.removeView(cvExplain);
                llExplain.setVisibility(View.VISIBLE);
                mFAB.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reset is only offered once a stock sequence exists; on confirm, settings of items not in the
     * stock sequence are cleared and pref_seq is replaced by the stock sequence.
     */
    public void resetItems() {
        mStockSeqStr = xSettings.getString("pref_stock_seq", "-2");
        if (!mStockSeqStr.contains("-")) { // has stock, reset is ok

            // show a dialog to confirm operation
            new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.action_reset)
                    .setMessage(R.string.reset_confirm)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<Integer> toRemoveList = SeqStrHandler.seqStrToIntList(mSeqStr);
                            // removeAll drops every occurrence of each stock id. Example: current
                            // ids 1, 2, 7 and stock ids 1, 2 leave [7], so only item 7's settings
                            // are cleared.
                            toRemoveList.removeAll(SeqStrHandler.seqStrToIntList(mStockSeqStr));

                            SharedPreferences.Editor editor = xSettings.edit();
                            for (Integer id :
                                    toRemoveList) {
                                clearSettings(editor, id);
                            }
                            editor.putString("pref_seq", mStockSeqStr);
                            // commit writes synchronously, so pref_seq is stored before the list
                            // is rebuilt from the stock sequence.
                            editor.commit();

                            mSeqStr = mStockSeqStr;
                            constructCardList();
                            mCardArrayAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } else {
            Toast.makeText(mainActivity, R.string.reset_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes every per-item key prefixed with the id. Example: id 7 clears "7_pref_vis" through
     * "7_pref_confirm_dialog" plus "7_pref_r_sub_0" to "7_pref_r_sub_5", six keys since the loop
     * includes 5. The caller commits the editor.
     */
    private void clearSettings(SharedPreferences.Editor editor, int id) {
        Log.d(LOG_TAG, "clearing preference of " + id);
        editor.remove(id + "_pref_vis");
        editor.remove(id + "_pref_mod_stock_reboot");
        editor.remove(id + "_pref_title");
        editor.remove(id + "_pref_quick_dial_no");
        editor.remove(id + "_pref_confirm_dialog");
        for (int i = 0; i <= 5; i++) { //clear right drawer settings
            editor.remove(id + "_pref_r_sub_" + i);
        }
    }

    private void updatePreference() {
        Log.d(LOG_TAG, "preference updated");
        // An empty list is not written, so pref_seq is never overwritten with an empty sequence,
        // for example when onPause runs before any sequence was loaded.
        if (mCards.size() != 0) {
            SharedPreferences.Editor editor = xSettings.edit();
            Log.d(LOG_TAG, SeqStrHandler.cardListToSeqStr(mCards));
            editor.putString("pref_seq", SeqStrHandler.cardListToSeqStr(mCards));
            editor.commit();
        }
    }

    /**
     * Builds one ItemCard per id in the order of mSeqStr and uses the id as the card's string id;
     * each id is final so the listeners below can capture it.
     */
    private void constructCardList() { // read preference and create cards
        mCards.clear(); // clear current cards
        ArrayList<Integer> seq = SeqStrHandler.seqStrToIntList(mSeqStr);

        for (final int id : seq) {
            Log.d(LOG_TAG, "item: " + id);
            Card card = new ItemCard(mainActivity, id);
            card.setId(String.valueOf(id));
            // Tapping a card opens that item's DetailsBaseFragment on the back stack so Back
            // returns here.
            card.setOnClickListener(new Card.OnCardClickListener() {
                @Override
                public void onClick(Card card, View view) {
                    Fragment newFragment = DetailsBaseFragment.newInstance(id);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    ft.replace(R.id.container, newFragment);
                    ft.addToBackStack(null);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            });
            // Long press shows a menu whose entries at index 0, 1 and 2 of
            // item_card_long_click_menu map to open details, the drag hint and remove; returning
            // true consumes the long press.
            card.setOnLongClickListener(new Card.OnLongCardClickListener() {
                @Override
                public boolean onLongClick(Card card, View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(MyConst.getNameFromIdWithDesc(id));
                    builder.setItems(R.array.item_card_long_click_menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // open detail card
                                    Fragment newFragment = DetailsBaseFragment.newInstance(id);
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    // Replace whatever is in the fragment_container view with this fragment,
                                    // and add the transaction to the back stack so the user can navigate back
                                    ft.replace(R.id.container, newFragment);
                                    ft.addToBackStack(null);
                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    ft.commit();
                                    break;
                                case 1:
                                    Toast.makeText(mainActivity, R.string.drag_handle_hint_2, Toast.LENGTH_LONG).show();
                                    break;
                                case 2:
                                    // show a dialog to confirm operation
                                    new AlertDialog.Builder(mainActivity)
                                            .setTitle(R.string.remove_this_item)
                                            .setMessage(R.string.remove_confirm)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // delete this item from seq preference
                                                    String seq = xSettings.getString("pref_seq", "0");
                                                    if (seq.equals("0")) {
                                                        Log.d("apm+", "failed to retrieve xSettings");
                                                        Toast.makeText(mainActivity, "fail to remove item", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        // Removal is applied to the stored pref_seq,
                                                        // written, and the cards rebuilt; the same editor
                                                        // then clears the item's own settings and is
                                                        // committed a second time.
                                                        mSeqStr = SeqStrHandler.removeItem(seq, id);
                                                        SharedPreferences.Editor editor = xSettings.edit();
                                                        editor.putString("pref_seq", mSeqStr);
                                                        editor.commit();
                                                        constructCardList();
                                                        mCardArrayAdapter.notifyDataSetChanged();
                                                        DetailsBaseFragment.clearSettings(editor, id); // clear preferences belong to this item
                                                        editor.commit();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // do nothing
                                                }
                                            })
                                            .show();
                                    break;
                            }
                        }
                    });
                    builder.show();
                    return true;
                }
            });
            mCards.add(card);
        }
    }
}
