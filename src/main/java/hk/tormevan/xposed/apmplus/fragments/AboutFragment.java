/*
 * Shows the About page: the app version read from the package manager, an extra update label for
 * some versions, a disclaimer dialog and a special thanks button. onCreate stores the activity and
 * version name, and the later callbacks use both. The disclaimer button is wired in
 * onActivityCreated and the thanks button in onStart.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class AboutFragment extends Fragment {

    private MainActivity mainActivity;
    /**
     * Filled in onCreate from the installed package info and read in onStart.
     */
    private String versionName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button btnDisclaimer = (Button) mainActivity.findViewById(R.id.btn_disclaimer);
        btnDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's text comes from the activity's getEULA. Pressing OK closes the
                // dialog, and the empty listener adds nothing to that.
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.eula)
                        .setMessage(mainActivity.getEULA())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(false);
        // If the package lookup throws NameNotFoundException, the exception is swallowed and
        // versionName keeps its earlier value.
        try {
            PackageManager manager = mainActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onStart() {
        TextView tvAbout = (TextView) getActivity().findViewById(R.id.tv_icons);
        tvAbout.setText(getString(R.string.version).concat(versionName));

        TextView tvUpdateName = (TextView) getActivity().findViewById(R.id.tv_update_name);
        // The update label is shown only for version names beginning with "15", e.g. "15.1"; for
        // any other version it is removed from the layout with GONE.
        if (versionName.startsWith("15")) {
            tvUpdateName.setText(getString(R.string.update_name_15));
        } else {
            tvUpdateName.setVisibility(View.GONE);
        }

        Button btnThanks = (Button) mainActivity.findViewById(R.id.btn_special_thanks);
        btnThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f = new SpecialThanksFragment();
                // Replacing the container and adding to the back stack makes Back return to this
                // page.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, f);
                ft.addToBackStack("Special thanks");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });

        // The superclass call comes after the view setup here. The steps above depend only on
        // views that already exist.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.updateActionBarTitle(getString(R.string.about));
    }
}
