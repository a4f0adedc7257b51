/*
 * Lists items the user can add, in three expandable groups: new options, stock options and
 * lock-screen items. Items already in the stored sequence are left out. prepareListData builds the
 * display names and a parallel map of ids, both keyed by the same header strings. A child click is
 * then turned back into an id and passed to the hosting activity. The host must implement
 * OnAddItemChosenListener, which onAttach checks, and onCreate must open the preferences before
 * onActivityCreated builds the list.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.adapters.ExpandableListAdapter;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement
 * {@link AddFragment.OnAddItemChosenListener} to handle interaction events.
 *
 */
public class AddFragment extends Fragment {

    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Display names per group, keyed by header text and used by the adapter.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Ids per group, keyed by the same header text and in the same order as listDataChild. This
     * lets a child position be mapped back to its id.
     */
    HashMap<String, List<Integer>> listId;
    MainActivity mainActivity;
    private OnAddItemChosenListener mListener;
    private final String XPOSED_PREF = "XPOSED_PREF";
    SharedPreferences xSettings;

    public AddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        mainActivity = (MainActivity) getActivity();
        xSettings = mainActivity.getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        expListView = (ExpandableListView) mainActivity.findViewById(R.id.elv_add);
        // preparing list data
        prepareListData();

        listAdapter = new ExpandableListAdapter(mainActivity, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // The group position picks a header, the header picks its id list, and the child
                // position indexes into it. This relies on listId keeping the same order as the
                // names shown.
                List<Integer> list = listId.get(listDataHeader.get(groupPosition));
                int globalId = list.get(childPosition);
                mListener.onAddItemChosen(globalId);
                return true;
            }
        });

        // Three matches the number of headers prepareListData adds; all groups start expanded.
        int groupCount = 3;
        for (int i = 0; i < groupCount; i++) {
            expListView.expandGroup(i);
        }
    }

    private void prepareListData() {
        // "-1" marks a sequence that was never stored.
        String seqStr = xSettings.getString("pref_seq", "-1");
        ArrayList<Integer> seq = SeqStrHandler.seqStrToIntList(seqStr);
        ArrayList<Integer> listNewOptionsId = new ArrayList<Integer>();
        listNewOptionsId.add(102);
        listNewOptionsId.add(104);
        listNewOptionsId.add(109);
        listNewOptionsId.add(106);
        listNewOptionsId.add(110);
        listNewOptionsId.add(108);
        listNewOptionsId.add(306);
        // Item 114 is offered only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            listNewOptionsId.add(114);
        }
        Iterator<Integer> itNew = listNewOptionsId.iterator();
        while (itNew.hasNext()) {
            int nowInt = itNew.next();
            // Already-added ids are removed through the iterator, so the list can shrink during
            // the loop. For example, if seq holds 104, the group keeps 102, 109, 106, 110, 108 and
            // 306.
            if (seq.contains(nowInt)) {
                itNew.remove();
            }
        }

        ArrayList<Integer> listStockOptionsId = new ArrayList<Integer>();
        String stockSeqStr = xSettings.getString("pref_stock_seq", "-1");
        ArrayList<Integer> stockSeq = SeqStrHandler.seqStrToIntList(stockSeqStr);
        Iterator<Integer> iter = stockSeq.iterator();
        while (iter.hasNext()) {
            Integer i = iter.next();
            Log.d("APM+", "stock seq item = " + i);
        }
        // When no stock sequence is stored, the stock group stays empty.
        if (!stockSeqStr.equals("-1")) {
            listStockOptionsId.addAll(SeqStrHandler.seqStrToIntList(stockSeqStr));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and newer, extra 4xx ids are offered when the matching stock id is
                // missing. For example, 403 is added if 3 is absent. 407 needs both 7 and 5 to be
                // absent.
                if (!stockSeq.contains(3)) {
                    listStockOptionsId.add(403);
                }
                if (!stockSeq.contains(7) && !stockSeq.contains(5)) {
                    listStockOptionsId.add(407);
                }
                if (!stockSeq.contains(16)) {
                    listStockOptionsId.add(416);
                }
                if (!stockSeq.contains(15)) {
                    listStockOptionsId.add(415);
                }
            }
            Iterator<Integer> it = listStockOptionsId.iterator();
            while (it.hasNext()) {
                int nowInt = it.next();
                if (seq.contains(nowInt)) {
                    it.remove();
                }
            }
        }

        ArrayList<Integer> listATHOptionsId = new ArrayList<Integer>();
        listATHOptionsId.add(211);
        listATHOptionsId.add(201);
        Iterator<Integer> itATH = listATHOptionsId.iterator();
        while (itATH.hasNext()) {
            int nowInt = itATH.next();
            String nowString = String.valueOf(nowInt);
            // This group is filtered with a substring test on the raw sequence string instead of
            // the parsed list, the same test ATHInnerFragment uses.
            if (seqStr.contains(nowString)) {
                itATH.remove();
            }
        }

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        listDataHeader.add(getString(R.string.new_option));
        listDataHeader.add(getString(R.string.stock_options));
        listDataHeader.add(getString(R.string.title_ath));

        ArrayList<String> listNewOptions = new ArrayList<String>();
        iter = listNewOptionsId.iterator();
        while (iter.hasNext()) {
            Integer i = iter.next();
            listNewOptions.add(MyConst.getNameFromId(i));
        }

        ArrayList<String> listStockOptions = new ArrayList<String>();
        iter = listStockOptionsId.iterator();
        while (iter.hasNext()) {
            Integer i = iter.next();
            listStockOptions.add(MyConst.getNameFromId(i));
        }

        ArrayList<String> listATHOptions = new ArrayList<String>();
        iter = listATHOptionsId.iterator();
        while (iter.hasNext()) {
            Integer i = iter.next();
            // Lock-screen items use the name with description, while the other two groups use the
            // plain name.
            listATHOptions.add(MyConst.getNameFromIdWithDesc(i));
        }

        listDataChild.put(listDataHeader.get(0), listNewOptions); // Header, Child data
        listDataChild.put(listDataHeader.get(1), listStockOptions);
        listDataChild.put(listDataHeader.get(2), listATHOptions);

        listId = new HashMap<String, List<Integer>>();
        // Each id list is stored under the same header key as its names, so the two maps stay
        // parallel.
        listId.put(listDataHeader.get(0), listNewOptionsId);
        listId.put(listDataHeader.get(1), listStockOptionsId);
        listId.put(listDataHeader.get(2), listATHOptionsId);

    }

    public interface OnAddItemChosenListener {

        public void onAddItemChosen(int id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast with a clearer message when the host does not implement the
            // listener.
            mListener = (OnAddItemChosenListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAddItemChosenListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped on detach so the fragment does not keep the activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.updateActionBarTitle(getString(R.string.title_add));
    }
}
