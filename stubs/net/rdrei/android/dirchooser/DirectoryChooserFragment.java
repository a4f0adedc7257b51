/*
 * Stand-in for android-directorychooser's DirectoryChooserFragment with the
 * newInstance(newDirectoryName, initialDirectory) that this project calls (Maven Central has only
 * 3.x, which lacks it): a dialog that lists the folders of the current one, goes up and down, can
 * create the named folder, and hands the chosen path to the activity's listener.
 */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes the folder name and starting path from the arguments set by newInstance and opens at the
 * root when the start is not a directory; onAttach throws unless the host activity implements the
 * listener. Every navigation goes through changeDirectory, which updates mCurrent and the path
 * label and refills the shared name list with sorted subfolder names, so the list and the OK
 * button both follow mCurrent.
 */
public class DirectoryChooserFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    private static final String ARG_NEW_DIRECTORY_NAME = "NEW_DIRECTORY_NAME";
    private static final String ARG_INITIAL_DIRECTORY = "INITIAL_DIRECTORY";

    private OnFragmentInteractionListener mListener;
    private File mCurrent;
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPathView;

    public static DirectoryChooserFragment newInstance(String newDirectoryName, String initialDirectory) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEW_DIRECTORY_NAME, newDirectoryName);
        args.putString(ARG_INITIAL_DIRECTORY, initialDirectory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String newName = getArguments().getString(ARG_NEW_DIRECTORY_NAME);
        File initial = new File(getArguments().getString(ARG_INITIAL_DIRECTORY, "/"));
        mCurrent = initial.isDirectory() ? initial : new File("/");

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mPathView = new TextView(getActivity());
        mPathView.setPadding(24, 16, 24, 16);
        layout.addView(mPathView);

        LinearLayout buttons = new LinearLayout(getActivity());
        Button up = new Button(getActivity());
        up.setText("..");
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrent.getParentFile() != null) {
                    changeDirectory(mCurrent.getParentFile());
                }
            }
        });
        buttons.addView(up);
        Button create = new Button(getActivity());
        create.setText("+ " + newName);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File created = new File(mCurrent, newName);
                // An existing folder of that name is entered rather than recreated, and a failed
                // mkdir leaves the view unchanged.
                if (created.isDirectory() || created.mkdir()) {
                    changeDirectory(created);
                }
            }
        });
        buttons.addView(create);
        layout.addView(buttons);

        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeDirectory(new File(mCurrent, mNames.get(position)));
            }
        });
        layout.addView(list);
        changeDirectory(mCurrent);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onSelectDirectory(mCurrent.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onCancelChooser();
                        }
                    }
                })
                .create();
    }

    private void changeDirectory(File directory) {
        mCurrent = directory;
        mPathView.setText(directory.getAbsolutePath());
        mNames.clear();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    mNames.add(child.getName());
                }
            }
        }
        String[] sorted = mNames.toArray(new String[0]);
        Arrays.sort(sorted);
        mNames.clear();
        mNames.addAll(Arrays.asList(sorted));
        mAdapter.notifyDataSetChanged();
    }
}
