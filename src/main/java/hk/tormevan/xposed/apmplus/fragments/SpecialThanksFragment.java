/*
 * Shows the special thanks text in a padded TextView made in code, and sets the action bar title
 * each time the screen is resumed.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;

/**
 * The special thanks of the About screen.
 */
public class SpecialThanksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvThanks = new TextView(getActivity());
        // This is 16 dp in pixels. At a density of 2.0 it gives 32, and the cast drops any
        // fraction, so 1.5 gives 24 and 1.33 gives 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvThanks.setPadding(padding, padding, padding, padding);
        tvThanks.setText(R.string.special_thanks_text);
        return tvThanks;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBarTitle(R.string.special_thanks);
    }
}
