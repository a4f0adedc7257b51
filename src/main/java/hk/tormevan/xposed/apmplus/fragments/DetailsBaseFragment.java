/*
 * Edits the stored settings of one item, chosen by an integer id, in a shared preferences file.
 * The id comes in through the arguments bundle from newInstance and is kept in mId.
 * onActivityCreated builds every SettingsGroup, keeps the ones whose applicableItems list the id,
 * and has each inflate its ViewStub and copy stored values into its widgets. onPause runs the flow
 * the other way: each applicable group writes its widgets back through one editor, followed by the
 * visibility and password flags. If the remove button marked the item, clearSettings deletes its
 * keys instead. Widgets are looked up through the host activity, so its layout must hold this
 * fragment's inflated views.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.helpers.MyConst;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

/**
 * The host must be a MainActivity that also implements OnFragmentInteractionListener. onCreate
 * casts the activity to the first, and onAttach casts it to the second, throwing
 * ClassCastException if the listener is missing. Most preference keys are the item id followed by
 * a suffix, e.g. id 201 gives "201_pref_fpo_time". A few keys carry no id and are shared by every
 * item that writes them.
 */
public class DetailsBaseFragment extends Fragment {
    /**
     * Name of the preferences file behind xSettings. The remove dialog, every settings group and
     * onPause all read and write through that one file.
     */
    private final String XPOSED_PREF = "XPOSED_PREF";
    /**
     * Static, so one value is shared by all instances. Each onCreate with arguments overwrites it,
     * and when no arguments are present the previous value stays. Every key built from mId depends
     * on it still matching the item being edited.
     */
    private static int mId;

    private SharedPreferences xSettings;
    private MainActivity mainActivity;
    private OnFragmentInteractionListener mListener;

    /**
     * Set only by the remove dialog after the item has been taken out of pref_seq. onPause checks
     * it and deletes the item's keys instead of saving the widgets.
     */
    private boolean isToBeRemoved = false;
    /**
     * True once the user has accepted the warning for screen-off strategy 2, or when onResume
     * finds strategy 2 already stored. While it is true, picking strategy 2 in the spinner shows
     * no warning and the choice is not reverted.
     */
    private boolean hasConfirmSOD = false;
    /**
     * Set when the user accepts the warning on the put-into-sod checkbox. After that, checking the
     * box again in this fragment opens no dialog.
     */
    private boolean hasConfirmRealSOD = false;
    /**
     * Starts true so that the selection callback raised by loading the stored strategy into the
     * spinner shows no dialog. It turns false on the first touch of that spinner, or after the
     * first selection callback for position 1 or 2.
     */
    private boolean scrOffSpinnerInitBuild = true;

    private Spinner mVisSpinner;
    /**
     * Assigned by the quick-dial group's inflateViewAndLoadPref and read by its savePref, so the
     * save must come after the load.
     */
    private EditText metQuickDialNo;

    /**
     * Filled by defineSettingsGroup in onActivityCreated. The order in which groups are added is
     * the order in which their views are inflated and their values saved.
     */
    private List<SettingsGroup> allSettingsGroups = new ArrayList<SettingsGroup>();
    /**
     * The groups from allSettingsGroups for which isApplicable(mId) holds, kept in the same order.
     * onPause saves only these, so groups for other items never touch widgets that were never
     * inflated.
     */
    private List<SettingsGroup> applicableSettingsGroups = new ArrayList<SettingsGroup>();

    /**
     * Puts the id in the arguments bundle under "id". The framework keeps the arguments when it
     * recreates the fragment, and onCreate reads the id back from there.
     */
    public static DetailsBaseFragment newInstance(int id) {
        DetailsBaseFragment fragment = new DetailsBaseFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so the id has to
     * travel in the arguments rather than as a constructor parameter.
     */
    public DetailsBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mId = getArguments().getInt("id");
        }
        Log.d("apm+/dbf", String.valueOf(mId));

        mainActivity = (MainActivity) getActivity();
        // Opens the file named by XPOSED_PREF with MODE_WORLD_READABLE, which lets other processes
        // read it. Later steps all use mainActivity and xSettings, and the fragment lifecycle runs
        // this before onActivityCreated.
        xSettings = mainActivity.getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // Passing false keeps the inflater from attaching the view itself; the fragment manager
        // adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_details_base_v2, container, false);
    }

    /**
     * Runs once the activity and this fragment's view exist, which the code needs because every
     * widget is found through the activity. The order matters. Groups must be defined before they
     * are filtered. Each group's stub must be inflated before its widgets are looked up. The
     * buttons and checkboxes bound below must already be in the layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        defineSettingsGroup();

        // set visibility at basic
        // default visibility: 2 for items in the 2xx range, 0 otherwise
        int visInt = xSettings.getInt(mId + "_pref_vis", (mId / 100 != 2) ? 0 : 2);
        // Integer division picks the default visibility. Id 201 gives 201 / 100 = 2, so the
        // default is 2; id 109 gives 1, so the default is 0. The stored int is used directly as a
        // spinner position, which matches onPause storing the index of the selected string in the
        // same array.
        mVisSpinner = (Spinner) getActivity().findViewById(R.id.vis_spinner);
        String[] itemVisibilitiesArr = getResources().getStringArray(R.array.item_visibility);
        List<String> itemVisibilitiesList = new ArrayList<String>();
        itemVisibilitiesList.addAll(Arrays.asList(itemVisibilitiesArr));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity
                , android.R.layout.simple_spinner_item, itemVisibilitiesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mVisSpinner.setAdapter(adapter);
        mVisSpinner.setSelection(visInt);

        // iterate and inflate all applicable settings group
        setApplicableSettingsGroup();
        // Each applicable group inflates its stub and loads its keys. Id 2 runs three groups
        // (stock reboot, reboot methods, confirm dialog), 102 runs two, and 109 runs two (title
        // and quick dial). Every other listed id runs one group, and an id listed by no group gets
        // no extra views.
        for (SettingsGroup sg : applicableSettingsGroups) {
            sg.inflateViewAndLoadPref(mId);
        }

        // hide icons layout
        RelativeLayout rl_icons = (RelativeLayout) mainActivity.findViewById(R.id.rl_icons);
        // The icons layout is hidden whenever this fragment's details are shown.
        rl_icons.setVisibility(View.GONE);

        // bind remove button
        Button removeBtn
                = (Button) mainActivity.findViewById(R.id.btn_remove_this_item);
        // The remove button asks first. Only the positive answer changes anything; the negative
        // listener is empty, so that answer just closes the dialog.
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // are you sure?
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.remove_this_item)
                        .setMessage(R.string.remove_confirm)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // remove from pref_seq
                                String seq = xSettings.getString("pref_seq", "0");
                                // "0" is the default returned when pref_seq is missing. It is
                                // treated as a read failure, a toast reports it, and nothing is
                                // removed.
                                if (seq.equals("0")) {
                                    Log.d("apm+", "failed to retrieve xSettings");
                                    Toast.makeText(mainActivity, "fail to remove item", Toast.LENGTH_LONG).show();
                                } else {
                                    // SeqStrHandler.removeItem builds the new sequence string
                                    // without mId. commit writes it synchronously, so the
                                    // shortened sequence is stored before the fragment leaves.
                                    String newSeq = SeqStrHandler.removeItem(seq, mId);
                                    // save
                                    SharedPreferences.Editor editor = xSettings.edit();
                                    editor.putString("pref_seq", newSeq);
                                    editor.commit();
                                    // isToBeRemoved has to be set before the pop.
                                    // popBackStackImmediate carries out the back-stack change at
                                    // once and drives this fragment through onPause, which then
                                    // clears the item's keys instead of writing them again.
                                    isToBeRemoved = true;
                                    // go back
                                    getFragmentManager().popBackStackImmediate();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        // Opens SettingsFragment in R.id.container and adds the change to the back stack, so back
        // returns here. Replacing this fragment pauses it, so onPause saves the current widget
        // values before the other screen appears.
        Button setPwdBtn = (Button) mainActivity.findViewById(R.id.btn_set_pwd);
        setPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment newFragment = new SettingsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, newFragment);
                ft.addToBackStack("Settings");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            }
        });

        // Lock pwd
        final CheckBox cbUsePwd = (CheckBox) mainActivity.findViewById(R.id.cb_use_pwd);
        cbUsePwd.setChecked(xSettings.getBoolean(mId + "_pref_w_pwd", false));
        // For ids in MyConst.authNotSupportedItems the box is forced off and disabled. Since
        // onPause saves isChecked, such items get false written under their _pref_w_pwd key.
        if (MyConst.authNotSupportedItems.contains(mId)) {
            cbUsePwd.setEnabled(false);
            cbUsePwd.setChecked(false);
        }

        // The toast only informs the user. The checked state itself is read in onPause, not here.
        cbUsePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mainActivity, R.string.reboot_needed, Toast.LENGTH_LONG).show();
            }
        });

        final CheckBox cbPwdLockscreenOnly = (CheckBox) mainActivity.findViewById(R.id.cb_pwd_lockscreen_only);
        cbPwdLockscreenOnly.setChecked(xSettings.getBoolean(mId + "_pref_pwd_lockscreen_only", false));
        // to enable only when lock pwd is checked
        cbPwdLockscreenOnly.setEnabled(cbUsePwd.isChecked());
        // Registered after both boxes have been given their stored state, so loading does not fire
        // it. The line above sets the starting enabled state, and this listener then keeps the
        // lockscreen-only box enabled exactly while the password box is checked.
        cbUsePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbPwdLockscreenOnly.setEnabled(true);
                } else {
                    cbPwdLockscreenOnly.setEnabled(false);
                }
            }
        });

        cbPwdLockscreenOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mainActivity, R.string.reboot_needed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * One block of settings for a set of item ids. The base constructor calls setApplicableItems,
     * so each subclass has filled applicableItems before the instance is used. Within a group,
     * inflateViewAndLoadPref must run before savePref, because savePref reads widgets, and in some
     * groups fields, that the load step finds or assigns.
     */
    private abstract class SettingsGroup {
        public int[] applicableItems;
        public SettingsGroup() {
            setApplicableItems();
        }
        /**
         * Scans the whole array without stopping early and returns true if any entry equals id.
         * Duplicate entries change nothing, and an empty array yields false.
         */
        public boolean isApplicable(int id) {
            boolean contain = false;
            for (int i = 0; i < applicableItems.length; i++) {
                if (applicableItems[i] == id) {
                    contain = true;
                }
            }
            return contain;
        }
        public abstract void inflateViewAndLoadPref(int id);
        public abstract void savePref(int id, SharedPreferences.Editor editor);
        protected abstract void setApplicableItems();
    }

    /**
     * Appends rather than replaces, keeping the order of allSettingsGroups. For an id listed by no
     * group the list stays empty, so only the visibility and password settings apply.
     */
    private void setApplicableSettingsGroup() {
        for (SettingsGroup sg : allSettingsGroups) {
            if (sg.isApplicable(mId)) {
                applicableSettingsGroups.add(sg);
            }
        }
    }

    //<editor-fold desc="view, menu, activity">
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity is fetched again before use. The details menu is inflated only while the
        // navigation drawer is closed.
        mainActivity = (MainActivity) getActivity();
        if (!mainActivity.isDrawerOpen()) {
            inflater.inflate(R.menu.details, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action only pops the back stack; the actual writing happens in onPause as the
        // fragment leaves. The super call's result is returned for every item.
        if (item.getItemId() == R.id.action_save) {
            mainActivity.getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update title
        String actionBarTitle = getString(R.string.details_title, MyConst.getNameFromIdWithDesc(mId).toLowerCase());
        // fix captialization
        actionBarTitle = actionBarTitle.substring(0, 1).toUpperCase() + actionBarTitle.substring(1);
        // The whole title was lower-cased and then only its first character upper-cased, so a
        // title such as "details of abc" becomes "Details of abc".
        mainActivity.updateActionBarTitle(actionBarTitle);

        // suppress confirm dialog in FPO if SOD strategy was selected
        if (xSettings.getInt(mId + "_pref_fpo_scr_off_strategy", 0) == 2) {
            // Only the fake-power-off group writes this key, so for other ids the default 0 leaves
            // hasConfirmSOD unchanged. When strategy 2 is already stored, the warning in
            // readAndSetFPOPref is skipped for this visit.
            hasConfirmSOD = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is the check. A host that does not implement the interface fails here, with a
        // message naming the activity, rather than later in onDetach.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is told the details changed, with true, on every detach, whether the item
        // was saved or removed. The field is then cleared so the fragment keeps no reference to
        // the detached activity.
        if (mListener != null) {
            mListener.onDetailsChanged(true);
        }
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        // One editor collects either the removals or all the writes, and a single commit applies
        // them together. The "saved" toast is shown in both branches.
        SharedPreferences.Editor editor = xSettings.edit();
        if (isToBeRemoved) {
            clearSettings(editor);
        } else {
            // save settings groups first
            for (SettingsGroup sg : applicableSettingsGroups) {
                // Groups write first, and the visibility and password keys follow. Each group's
                // savePref relies on its views having been inflated by inflateViewAndLoadPref in
                // onActivityCreated.
                sg.savePref(mId, editor);
            }

            // save visibility
            String selectedVis = mVisSpinner.getSelectedItem().toString();
            String[] itemVisibilitiesArr = getResources().getStringArray(R.array.item_visibility);
            List<String> itemVisibilitiesList = new ArrayList<String>();
            itemVisibilitiesList.addAll(Arrays.asList(itemVisibilitiesArr));
            // The stored value is the position of the selected string in R.array.item_visibility,
            // e.g. the third entry gives 2, which onActivityCreated later passes to setSelection.
            // indexOf returns -1 if the string is not in the array.
            int visInt = itemVisibilitiesList.indexOf(selectedVis);
            Log.d("apm+/dbf", "selected vis index = " + visInt);
            editor.putInt(mId + "_pref_vis", visInt);

            // save password settings
            final CheckBox cbUsePwd = (CheckBox) mainActivity.findViewById(R.id.cb_use_pwd);
            // The password flags are written for every item, including those whose box was forced
            // off in onActivityCreated.
            editor.putBoolean(mId + "_pref_w_pwd",
                    cbUsePwd.isChecked());

            final CheckBox cbPwdLockscreenOnly = (CheckBox) mainActivity.findViewById(R.id.cb_pwd_lockscreen_only);
            editor.putBoolean(mId + "_pref_pwd_lockscreen_only",
                    cbPwdLockscreenOnly.isChecked());
        }
        // commit writes synchronously and returns only after the write, unlike the apply calls
        // used elsewhere in this class.
        editor.commit();

        Toast.makeText(mainActivity
                , R.string.saved_detail, Toast.LENGTH_SHORT).show();
        super.onPause();
    }
    //</editor-fold>

    //<editor-fold desc="Settings group">
    private void defineSettingsGroup() {
        // Title group for item 109. It keeps its EditText in a field so that savePref and the
        // reset button use the same view without another lookup.
        allSettingsGroups.add(new SettingsGroup() {
            private EditText metTitle;

            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]{109};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate viewstub
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_title);
                // A ViewStub removes itself from the hierarchy once inflated, so findViewById
                // returns null on later passes and the views already inflated are reused. Every
                // group uses the same null check.
                if (vs != null) {
                    vs.inflate();
                }

                metTitle = (EditText) getActivity().findViewById(R.id.et_title);
                // When no title is stored, the item's name from MyConst.getNameFromId is shown.
                metTitle.setText(xSettings.getString(mId + "_pref_title", MyConst.getNameFromId(mId)));
                // bind reset btn
                Button btnReset = (Button) mainActivity.findViewById(R.id.btn_title_reset);
                // Reset restores the default name and removes the stored key at once with apply.
                // onPause afterwards writes the field's text, which is then that default name,
                // back under the same key.
                btnReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        metTitle.setText(MyConst.getNameFromId(mId));
                        xSettings.edit().remove(mId + "_pref_title").apply();
                    }
                });
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                String title = metTitle.getText().toString();
                editor.putString(mId + "_pref_title", title);
            }
        });

        // Stock-reboot group, applied only to item 2; the checkbox defaults to unchecked.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]{2};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate viewstub
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_stock_reboot);
                if (vs != null) {
                    vs.inflate();
                }
                // stock reboot settings
                CheckBox cbModStockReboot = (CheckBox) mainActivity.findViewById(R.id.cb_mod_stock_reboot);
                cbModStockReboot.setChecked(xSettings.getBoolean(mId + "_pref_mod_stock_reboot", false));
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                CheckBox cbModStockReboot = (CheckBox) mainActivity.findViewById(R.id.cb_mod_stock_reboot);
                editor.putBoolean(mId + "_pref_mod_stock_reboot", cbModStockReboot.isChecked());
            }
        });

        // Reboot-method group for items 2 and 102. It needs two stubs, one for the method
        // checkboxes and one for the shell command options.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]
                        {2, 102};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate r_method viewstub
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_reboot_methods);
                if (vs != null) {
                    vs.inflate();
                }

                // inflate shell cmd viewstub
                ViewStub vs2 = (ViewStub) getActivity().findViewById(R.id.stub_shell_cmd);
                if (vs2 != null) {
                    vs2.inflate();
                }

                // reboot settings
                CheckBox cbUseShellCmd = (CheckBox) mainActivity.findViewById(R.id.cb_use_shell_cmd);
                cbUseShellCmd.setChecked(xSettings.getBoolean(mId + "_pref_use_shell_cmd", false));

                CheckBox cbRebootWrapper = (CheckBox) mainActivity.findViewById(R.id.cb_use_reboot_wrapper);
                cbRebootWrapper.setChecked(xSettings.getBoolean(mId + "_pref_reboot_wrapper", false));

                CheckBox cbUseSU = (CheckBox) mainActivity.findViewById(R.id.cb_use_su_reboot);
                cbUseSU.setChecked(xSettings.getBoolean(mId + "_pref_use_su", false));

                CheckBox cbShowIcons = (CheckBox) mainActivity.findViewById(R.id.cb_show_reboot_icons);
                // This key is the id followed directly by "pref_show_reboot_icons", with no
                // underscore in between. savePref builds the same string, so load and save stay in
                // step. The default is true.
                cbShowIcons.setChecked(xSettings.getBoolean(mId + "pref_show_reboot_icons", true));

                // The method checkboxes live in the first stub, so this call must come after the
                // inflations above.
                readAndSetRebootPref();
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                // saveRebootPref may force method index 0 on. The four option flags below are
                // written independently of that.
                saveRebootPref(editor);

                // save reboot settings
                CheckBox cbUseShellCmd = (CheckBox) mainActivity.findViewById(R.id.cb_use_shell_cmd);
                CheckBox cbRebootWrapper = (CheckBox) mainActivity.findViewById(R.id.cb_use_reboot_wrapper);
                CheckBox cbUseSU = (CheckBox) mainActivity.findViewById(R.id.cb_use_su_reboot);
                CheckBox cbShowIcons = (CheckBox) mainActivity.findViewById(R.id.cb_show_reboot_icons);

                editor.putBoolean(mId + "_pref_use_shell_cmd", cbUseShellCmd.isChecked());
                editor.putBoolean(mId + "_pref_reboot_wrapper", cbRebootWrapper.isChecked());
                editor.putBoolean(mId + "_pref_use_su", cbUseSU.isChecked());
                editor.putBoolean(mId + "pref_show_reboot_icons", cbShowIcons.isChecked());
            }
        });

        // Confirm-dialog group shared by items 2, 102 and 1. The box defaults to checked.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]
                        {2, 102, 1};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate esg - confirm dialog
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_confirm_dialog);
                if (vs != null) {
                    vs.inflate();
                }

                CheckBox cbConfirmDialog = (CheckBox) mainActivity.findViewById(R.id.cb_confirm_dialog);
                cbConfirmDialog.setChecked(xSettings.getBoolean(mId + "_pref_confirm_dialog", true));
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                CheckBox cbConfirmDialog = (CheckBox) mainActivity.findViewById(R.id.cb_confirm_dialog);
                editor.putBoolean(mId + "_pref_confirm_dialog", cbConfirmDialog.isChecked());
            }
        });

        // Screenshot delay for item 104, shown as text in the field; when nothing is stored, 500
        // is shown.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]{104};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate esg - screenshot
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_screenshot);
                if (vs != null) {
                    vs.inflate();
                }

                EditText et
                        = (EditText) mainActivity.findViewById(R.id.et_screenshot_delay_time);
                et.setText(String.valueOf(xSettings.getInt(mId + "_pref_screenshot_delay", 500)));
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                // save screenshot settings
                EditText et
                        = (EditText) mainActivity.findViewById(R.id.et_screenshot_delay_time);
                // An empty or non-numeric field keeps the stored delay.
                try {
                    // parseInt also fails for numbers beyond the int range, such as "99999999999",
                    // and the write is then skipped as well.
                    editor.putInt(mId + "_pref_screenshot_delay"
                            , Integer.parseInt(et.getText().toString()));
                } catch (NumberFormatException e) {
                }
            }
        });
        // Quick-dial number for item 109. It is kept in the fragment's metQuickDialNo so that
        // savePref reads the same view. An empty field is saved as an empty string.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]
                        {109};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate quick dial viewstub
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_quick_dial_no);
                if (vs != null) {
                    vs.inflate();
                }

                // quick dial number
                metQuickDialNo = (EditText) mainActivity.findViewById(R.id.et_quick_dial_no);
                metQuickDialNo.setText(xSettings.getString(mId + "_pref_quick_dial_no", ""));
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                String quickDialNo = metQuickDialNo.getText().toString();
                editor.putString(mId + "_pref_quick_dial_no", quickDialNo);
            }
        });


        // Network group for item 306: a spinner choosing which options to show, plus three
        // preferred-mode spinners. The three mode keys and pref_custom_pnm carry no id, so they
        // are shared.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]
                        {306};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // inflate esg - network tri state
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_network_tristate);
                if (vs != null) {
                    vs.inflate();
                }

                // The stored int is a position in R.array.network_tristate_options. Arrays.asList
                // wraps the array in a fixed-size list, which the adapter only reads.
                int showOptionMode = xSettings.getInt(mId + "_pref_network_options_to_show", 0);
                List<String> showOptionArray = Arrays.asList(
                        getResources().getStringArray(R.array.network_tristate_options));
                ArrayAdapter<String> ntAdapter
                        = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, showOptionArray);
                ntAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner networkTristateSpinner = (Spinner) mainActivity.findViewById(R.id.network_mode_to_show_spinner);
                networkTristateSpinner.setAdapter(ntAdapter);
                networkTristateSpinner.setSelection(showOptionMode);

                /// preferred network mode settings
                boolean usesCDMAEVDO = false;
                // Reads the system's preferred_network_mode from Settings.Global above JELLY_BEAN,
                // and from Settings.Secure on JELLY_BEAN and below. If the setting is missing,
                // SettingNotFoundException is logged and usesCDMAEVDO stays false.
                try {
                    int networkMode;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        networkMode = Settings.Global.getInt(mainActivity.getContentResolver(),
                                "preferred_network_mode");
                    } else {
                        networkMode = Settings.Secure.getInt(mainActivity.getContentResolver(),
                                "preferred_network_mode");
                    }
                    Log.d("apm+/dbf", "preferred network mode = " + networkMode);
                    // modes that use CDMA / EVDO
                    switch (networkMode) {
                        // Any of the five listed mode numbers sets the flag, and every other value
                        // leaves it false. The flag only chooses the default positions of the
                        // three spinners below.
                        case 4:
                            // fall through
                        case 5:
                            // fall through
                        case 6:
                            // fall through
                        case 8:
                            // fall through
                        case 10: usesCDMAEVDO = true;
                            break;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    Log.d("apm+/dbf", "exception: " + e);
                }

                // define all possible network modes
                String[] networkNames = MyConst.NETWORK_MODE_NAMES.clone();
                // The array was cloned first, so the shared MyConst.NETWORK_MODE_NAMES stays
                // unchanged. Each label gets its index in front, e.g. index 3 becomes "3 - "
                // followed by the name, so a spinner position equals the mode number shown.
                for (int i = 0; i < networkNames.length; i++) {
                    networkNames[i] = i + " - " + networkNames[i];
                }

                ArrayAdapter<String> pnmAdapter
                        = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, networkNames);
                pnmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // One adapter serves all three spinners. The defaults depend on the flag: 2G is 5
                // or 1, 3G is 4 or 0, and 4G is 8 or 9, with the first value used when
                // usesCDMAEVDO is true. The 4G key starts with an underscore, and savePref writes
                // and removes that same string.
                Spinner pnm2gSpinner = (Spinner) mainActivity.findViewById(R.id.mode_2g_spinner);
                pnm2gSpinner.setAdapter(pnmAdapter);
                pnm2gSpinner.setSelection(xSettings.getInt("pref_pnm_2g", (usesCDMAEVDO) ? 5 : 1));

                Spinner pnm3gSpinner = (Spinner) mainActivity.findViewById(R.id.mode_3g_spinner);
                pnm3gSpinner.setAdapter(pnmAdapter);
                pnm3gSpinner.setSelection(xSettings.getInt("pref_pnm_3g", (usesCDMAEVDO) ? 4 : 0));

                Spinner pnm4gSpinner = (Spinner) mainActivity.findViewById(R.id.mode_4g_spinner);
                pnm4gSpinner.setAdapter(pnmAdapter);
                pnm4gSpinner.setSelection(xSettings.getInt("_pref_pnm_4g", (usesCDMAEVDO) ? 8 : 9));

                final CheckBox cbCustomPMN = (CheckBox) mainActivity.findViewById(R.id.cb_custom_pnm);
                final TableLayout tlPMN
                        = (TableLayout) mainActivity.findViewById(R.id.tl_pref_network_mode);
                cbCustomPMN.setChecked(xSettings.getBoolean("pref_custom_pnm", false));
                // The table of mode spinners is hidden while custom modes are off, and the
                // listener below shows or hides it as the box changes. The listener is attached
                // after setChecked, so loading does not fire it.
                if (!cbCustomPMN.isChecked()) {
                    tlPMN.setVisibility(View.GONE);
                }

                cbCustomPMN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        tlPMN.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                // network tristate button
                Spinner ntSpinner = (Spinner) mainActivity.findViewById(R.id.network_mode_to_show_spinner);
                int ntChoice = ntSpinner.getSelectedItemPosition();
                // INVALID_POSITION (-1) means nothing is selected; the stored option is then left
                // as it was.
                if (ntChoice != AdapterView.INVALID_POSITION) {
                    editor.putInt(mId + "_pref_network_options_to_show", ntChoice);
                }

                // preferred_network_mode
                // if custom preferred network mode is enabled
                CheckBox cbCustomPMN = (CheckBox) mainActivity.findViewById(R.id.cb_custom_pnm);
                // With custom modes on, the three positions are saved. With them off, the flag is
                // saved as false and the three mode keys are removed, so the next load falls back
                // to defaults computed from the system mode.
                if (cbCustomPMN != null && cbCustomPMN.isChecked()) {
                    editor.putBoolean("pref_custom_pnm", true);
                    editor.putInt("pref_pnm_2g"
                            , ((Spinner) mainActivity.findViewById(R.id.mode_2g_spinner)).getSelectedItemPosition());
                    editor.putInt("pref_pnm_3g"
                            , ((Spinner) mainActivity.findViewById(R.id.mode_3g_spinner)).getSelectedItemPosition());
                    editor.putInt("_pref_pnm_4g"
                            , ((Spinner) mainActivity.findViewById(R.id.mode_4g_spinner)).getSelectedItemPosition());
                } else {
                    editor.putBoolean("pref_custom_pnm", false);
                    editor.remove("pref_pnm_2g");
                    editor.remove("pref_pnm_3g");
                    editor.remove("_pref_pnm_4g");
                }
            }
        });

        // Fake-power-off group for item 201. Its loading and saving go through readAndSetFPOPref
        // and saveFPOPref.
        allSettingsGroups.add(new SettingsGroup() {
            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]{201};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // fpo
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_fake_power_off);
                if (vs != null) {
                    vs.inflate();
                }

                readAndSetFPOPref();

                // bind LED enable button
                Button enableLEDBtn = (Button) mainActivity.findViewById(R.id.btn_enable_led);
                // The button writes 1 to the system setting notification_light_pulse. If
                // Build.MANUFACTURER, lower-cased, starts with the prefix tested below, a second
                // key is also written and the toast reports only that second write; otherwise the
                // toast reports the first. Each putInt returns whether its write succeeded.
                enableLEDBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set LED
                        boolean success
                                = Settings.System.putInt(mainActivity.getContentResolver(),
                                "notification_light_pulse", 1);
                        // LG special setting
                        if (Build.MANUFACTURER.toLowerCase().startsWith("lg")) {
                            if (Settings.System.putInt(mainActivity.getContentResolver(),
                                    "lge_notification_light_pulse", 1)) {
                                Toast.makeText(mainActivity, getString(R.string.enable_LED_success_LG)
                                        , Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mainActivity, getString(R.string.enable_LED_failed_LG)
                                        , Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (success) {
                                Toast.makeText(mainActivity, getString(R.string.enable_LED_success)
                                        , Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mainActivity, R.string.enable_LED_failed
                                        , Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                // fpo
                saveFPOPref(editor);
            }
        });

        // Flashlight group for item 108. FLASH_TIME_VALUES holds eleven durations in milliseconds,
        // from 15 * 1000 = 15000 up to 120 * 60 * 1000 = 7200000. Spinner position i stands for
        // FLASH_TIME_VALUES[i], so R.array.flashlight_time must list the same durations in the
        // same order. Example: position 3 is 3 * 60 * 1000 = 180000 ms.
        final SettingsGroup sgFlashlight = new SettingsGroup() {
            final int TO_MS = 1000;
            final int TO_SEC = 60;
            final Integer[] FLASH_TIME_VALUES = new Integer[]{
                    15*TO_MS, 30*TO_MS, 60*TO_MS, 3*TO_SEC*TO_MS, 5*TO_SEC*TO_MS, 10*TO_SEC*TO_MS,
                    15*TO_SEC*TO_MS, 20*TO_SEC*TO_MS, 30*TO_SEC*TO_MS, 60*TO_SEC*TO_MS, 120*TO_SEC*TO_MS};

            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]{108};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // flashlight
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_flashlight);
                if (vs != null) {
                    vs.inflate();
                }

                // Two keys are read: the millisecond key, and an older key whose value is compared
                // with the spinner's display strings. Both are built from the id parameter, which
                // onActivityCreated passes as mId.
                int flashTime = xSettings.getInt(id + "_pref_flash_time", 10);
                int flashTimeMS = xSettings.getInt(id + "_pref_flash_time_ms_suffix", -1);
                List<String> flashTimeArray = new ArrayList<String>();
                flashTimeArray.addAll(Arrays.asList(
                        getResources().getStringArray(R.array.flashlight_time)));

                // prefer the ms value, fall back to the old value
                int sel;
                // A stored millisecond value is looked up in FLASH_TIME_VALUES, e.g. 30000 gives
                // position 1. Without one, the older value is matched as text, so 10 selects the
                // entry that reads exactly "10". indexOf returns -1 when nothing matches.
                if (flashTimeMS != -1) {
                    sel = Arrays.asList(FLASH_TIME_VALUES).indexOf(flashTimeMS);
                } else {
                    sel = flashTimeArray.indexOf(String.valueOf(flashTime));
                }

                ArrayAdapter<String> fAdapter
                        = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, flashTimeArray);
                fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner flashTimeSpinner = (Spinner) mainActivity.findViewById(R.id.flash_time_spinner);
                flashTimeSpinner.setAdapter(fAdapter);
                flashTimeSpinner.setSelection(sel);
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                Spinner flashTimeSpinner = (Spinner) mainActivity.findViewById(R.id.flash_time_spinner);
                // Only the millisecond key is written. The older key is left as it is, and the
                // next load ignores it because the millisecond key now exists.
                int flashTimeChoiceMS = FLASH_TIME_VALUES[flashTimeSpinner.getSelectedItemPosition()];

                Log.d("apm+/dbf"
                        , "position = " + flashTimeSpinner.getSelectedItemPosition());
                Log.d("apm+/dbf"
                        , "value = " + FLASH_TIME_VALUES[flashTimeSpinner.getSelectedItemPosition()]);

                editor.putInt(id + "_pref_flash_time_ms_suffix", flashTimeChoiceMS);
            }
        };
        allSettingsGroups.add(sgFlashlight);

        // Screen-record group for item 114; none of its keys carry an id. The seek bars move in
        // integer steps. Bitrate step i reads as i * 0.5 + 0.5 Mbps and is stored as i * 500000 +
        // 500000. Time step i means i * 5 + 20 seconds.
        allSettingsGroups.add(new SettingsGroup() {
            private final double SB_BITRATE_FACTOR_EXT = 0.5;
            // 0.5 * 1e6 gives 500000. Casting from double here lets load and save use exact int
            // arithmetic.
            private final int SB_BITRATE_FACTOR_INT = (int) (SB_BITRATE_FACTOR_EXT * 1e6);
            private final double SB_BITRATE_MIN_EXT = 0.5;
            private final int SB_BITRATE_MIN_INT = (int) (SB_BITRATE_MIN_EXT * 1e6);
            private final int SB_REC_TIME_FACTOR = 5;
            private final int SB_REC_TIME_MIN = 20;

            private TextView tvPath;
            private Button pathBtn;
            private EditText etWidth;
            private EditText etHeight;
            private SeekBar sbBitrate;
            private TextView tvsbBitrate;
            private SeekBar sbRecTime;
            private TextView tvsbRecTime;
            private CheckBox cbToast;

            @Override
            protected void setApplicableItems() {
                applicableItems = new int[]
                        {114};
            }

            @Override
            public void inflateViewAndLoadPref(int id) {
                // for screenrecord
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.stub_screen_record);
                if (vs != null) {
                    vs.inflate();
                }

                // path dialog
                tvPath = (TextView) mainActivity.findViewById(R.id.tv_path);
                // When no path is stored, both the label and the directory chooser start at the
                // external storage directory. The chooser is kept on the activity in
                // mScreenRecPathDialog. updateScreenRecPath writes a chosen path to this label and
                // to the file.
                tvPath.setText(xSettings.getString("pref_screen_rec_path"
                        , Environment.getExternalStorageDirectory().getPath()));
                mainActivity.mScreenRecPathDialog =
                        DirectoryChooserFragment.newInstance("APMPlus", xSettings.getString("pref_screen_rec_path"
                                , Environment.getExternalStorageDirectory().getPath()));

                pathBtn = (Button) mainActivity.findViewById(R.id.btn_path);
                pathBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivity.mScreenRecPathDialog.show(getFragmentManager(), null);
                    }
                });

                // width/height
                etWidth = (EditText) mainActivity.findViewById(R.id.et_width);
                // Width and height default to 0 and are shown as text.
                etWidth.setText(String.valueOf(xSettings.getInt("pref_screen_rec_width", 0)));
                etHeight = (EditText) mainActivity.findViewById(R.id.et_height);
                etHeight.setText(String.valueOf(xSettings.getInt("pref_screen_rec_height", 0)));

                // bitrate
                // base = 500000, step = 500000
                int bitrate = xSettings.getInt("pref_screen_rec_bitrate", 4000000);
                Log.d("apm+/dbf", "bitrate = " + bitrate);
                tvsbBitrate = (TextView) mainActivity.findViewById(R.id.tv_sb_bitrate);
                double valueMbps = (double) bitrate / 1e6;
                final DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                // The pattern "0.0" prints exactly one decimal, using the locale's decimal
                // separator.
                df.applyPattern("0.0");
                tvsbBitrate.setText(df.format(valueMbps)+ " Mbps");

                sbBitrate = (SeekBar) mainActivity.findViewById(R.id.sb_bitrate);
                // This reverses the save formula. The default 4000000 gives (4000000 - 500000) /
                // 500000 = 7, and the label shows 7 * 0.5 + 0.5 = 4.0 Mbps. Integer division drops
                // any remainder, so 4200000 loads as step 7 and is saved back as 4000000.
                sbBitrate.setProgress((bitrate - SB_BITRATE_MIN_INT) / SB_BITRATE_FACTOR_INT);
                sbBitrate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        tvsbBitrate.setText(
                                df.format(i * SB_BITRATE_FACTOR_EXT + SB_BITRATE_MIN_EXT) + " Mbps");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // duration
                // base = 20s, step = 5s
                int duration = xSettings.getInt("pref_screen_rec_time", 180);
                Log.d("apm+/dbf", "duration = " + duration);
                tvsbRecTime = (TextView) mainActivity.findViewById(R.id.tv_sb_time);
                tvsbRecTime.setText(duration  + " s");
                sbRecTime = (SeekBar) mainActivity.findViewById(R.id.sb_time);
                // The default 180 s gives (180 - 20) / 5 = 32, and the label reads 32 * 5 + 20 =
                // 180 s. A stored 183 also loads as 32 and is saved back as 180.
                sbRecTime.setProgress((duration - SB_REC_TIME_MIN)/ SB_REC_TIME_FACTOR);
                sbRecTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        tvsbRecTime.setText(i * SB_REC_TIME_FACTOR + SB_REC_TIME_MIN + " s");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                cbToast = (CheckBox) mainActivity.findViewById(R.id.cb_toast);
                cbToast.setChecked(xSettings.getBoolean("pref_screen_rec_toast", true));
            }

            @Override
            public void savePref(int id, SharedPreferences.Editor editor) {
                // save
                // An empty or non-numeric field keeps its stored value.
                try {
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text.
                    // Only the failing field is skipped; the other keys are still written.
                    editor.putInt("pref_screen_rec_width", Integer.valueOf(etWidth.getText().toString()));
                } catch (NumberFormatException e) {
                }
                try {
                    editor.putInt("pref_screen_rec_height", Integer.valueOf(etHeight.getText().toString()));
                } catch (NumberFormatException e) {
                }
                // The seek bar positions are turned back into values with the same formulas the
                // labels use.
                editor.putInt("pref_screen_rec_bitrate", sbBitrate.getProgress() * SB_BITRATE_FACTOR_INT + SB_BITRATE_MIN_INT);
                editor.putInt("pref_screen_rec_time", sbRecTime.getProgress() * SB_REC_TIME_FACTOR + SB_REC_TIME_MIN);
                editor.putBoolean("pref_screen_rec_toast", cbToast.isChecked());
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Reboot Helpers">
    private void saveRebootPref(SharedPreferences.Editor editor) {
        // Writes one flag per method checkbox under "_pref_r_sub_" plus its index. Indices 0 to 5
        // and 7 are written, and 6 is not. checkedCount tallies the checked boxes so that a state
        // with none checked is saved with index 0 set to true. Example: clearing every box stores
        // sub_0 as true while the others stay false.
        int checkedCount = 0;

        // index       checkbox
        // 0           cb_reboot
        editor.putBoolean(mId + "_pref_r_sub_0",
                ((CheckBox) mainActivity.findViewById(R.id.cb_reboot)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_reboot)).isChecked()) checkedCount++;
        // 1           cb_reboot_soft
        editor.putBoolean(mId + "_pref_r_sub_1",
                ((CheckBox) mainActivity.findViewById(R.id.cb_reboot_soft)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_reboot_soft)).isChecked()) checkedCount++;
        // 2           cb_recovery
        editor.putBoolean(mId + "_pref_r_sub_2",
                ((CheckBox) mainActivity.findViewById(R.id.cb_recovery)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_recovery)).isChecked()) checkedCount++;
        // 3           cb_bootloader
        editor.putBoolean(mId + "_pref_r_sub_3",
                ((CheckBox) mainActivity.findViewById(R.id.cb_bootloader)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_bootloader)).isChecked()) checkedCount++;
        // 4           cb_sony_flashmode
        editor.putBoolean(mId + "_pref_r_sub_4",
                ((CheckBox) mainActivity.findViewById(R.id.cb_sony_flashmode)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_sony_flashmode)).isChecked()) checkedCount++;
        // 5           cb_xiaomi_dual_system
        editor.putBoolean(mId + "_pref_r_sub_5",
                ((CheckBox) mainActivity.findViewById(R.id.cb_xiaomi_dual_system)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_xiaomi_dual_system)).isChecked()) checkedCount++;
        // 7           cb_reboot_power_off
        editor.putBoolean(mId + "_pref_r_sub_7",
                ((CheckBox) mainActivity.findViewById(R.id.cb_reboot_power_off)).isChecked());
        if (((CheckBox) mainActivity.findViewById(R.id.cb_reboot_power_off)).isChecked()) checkedCount++;

        // default: reboot normal
        if (checkedCount == 0) {
            // This overwrites the earlier false written for index 0, because within one editor the
            // last put for a key wins.
            editor.putBoolean(mId + "_pref_r_sub_0", true);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Special Settings loader (FPO / reboot)">
    private void readAndSetRebootPref() {
        // Loads the same flags that saveRebootPref writes. The defaults differ by index: 0 to 3
        // default to true, and 4, 5 and 7 default to false, so an item that was never saved shows
        // the first four methods checked.
        int checkedCount = 0;
        CheckBox cbTemp;

        // populate r_method
        // 0           cb_reboot
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_reboot);
        boolean settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_0", true);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 1           cb_reboot_soft
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_reboot_soft);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_1", true);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 2           cb_recovery
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_recovery);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_2", true);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 3           cb_bootloader
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_bootloader);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_3", true);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 4           cb_sony_flashmode
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_sony_flashmode);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_4", false);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 5           cb_xiaomi_dual_system
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_xiaomi_dual_system);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_5", false);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
        // 7           cb_reboot_power_off
        cbTemp = (CheckBox) mainActivity.findViewById(R.id.cb_reboot_power_off);
        settingsTemp = xSettings.getBoolean(mId + "_pref_r_sub_7", false);
        cbTemp.setChecked(settingsTemp);
        if (settingsTemp) checkedCount++;
    }

    /**
     * Loads every fake-power-off widget from the file and wires the listeners that tie them
     * together. The strategy spinner decides which other controls are enabled, and the
     * put-into-sod box can also enable the power-button action spinner. The default strategy 3
     * falls into the default branch of the selection listener.
     */
    private void readAndSetFPOPref() {
        // screen off strategy
        int fpoScrOffStrategy = xSettings.getInt(mId + "_pref_fpo_scr_off_strategy", 3);
        List<String> fpoScrOffStrategyArray = new ArrayList<String>();
        fpoScrOffStrategyArray.addAll(Arrays.asList(
                getResources().getStringArray(R.array.screen_off_strategy_fpo)));
        ArrayAdapter<String> scrOffStrategyAdapter
                = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, fpoScrOffStrategyArray);
        scrOffStrategyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // initialize
        final Spinner fpoScrOffStrategySpinner
                = (Spinner) mainActivity.findViewById(R.id.fpo_scr_strategy_spinner);
        fpoScrOffStrategySpinner.setAdapter(scrOffStrategyAdapter);
        // The stored int is used as a position, so the order of R.array.screen_off_strategy_fpo
        // fixes what each stored number means. The selection listener below switches on the same
        // positions.
        fpoScrOffStrategySpinner.setSelection(fpoScrOffStrategy);

        // second is action to press POWER button
        // default: 1
        int fpoPMAction = xSettings.getInt(mId + "_pref_fpo_pm_action", 1);
        List<String> fpoPMActionArray = new ArrayList<String>();
        fpoPMActionArray.addAll(Arrays.asList(
                getResources().getStringArray(R.array.fpo_pm_action)));
        ArrayAdapter<String> pmActionAdapter
                = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, fpoPMActionArray);
        pmActionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // initialize
        final Spinner fpoPMActionSpinner
                = (Spinner) mainActivity.findViewById(R.id.fpo_action_pm_spinner);
        fpoPMActionSpinner.setAdapter(pmActionAdapter);
        fpoPMActionSpinner.setSelection(fpoPMAction);

        // simulate power button time
        final EditText etFpoSimPowerBtnTime
                = (EditText) mainActivity.findViewById(R.id.et_sim_power_btn_fpo_time);
        etFpoSimPowerBtnTime.setText(
                String.valueOf(xSettings.getInt(mId + "_pref_fpo_sim_power_btn_time", 0)));
        // Spinner strategy changed listener
        fpoScrOffStrategySpinner.setOnTouchListener(new View.OnTouchListener() {
            // Any touch, even one that leaves the selection unchanged, marks later selections as
            // made by the user. Returning false lets the spinner handle the touch as usual.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // this is not a init
                scrOffSpinnerInitBuild = false;
                return false;
            }
        });
        // The listener is set after setSelection. The spinner still reports the initial selection
        // through it once it is laid out, and scrOffSpinnerInitBuild keeps that report silent.
        fpoScrOffStrategySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // grey out the action spinner and simpowertime
                        fpoPMActionSpinner.setEnabled(false);
                        etFpoSimPowerBtnTime.setEnabled(false);
                        break;
                    // Position 1 disables the action spinner, enables the time field and, for a
                    // user choice, shows an informational note.
                    case 1:
                        fpoPMActionSpinner.setEnabled(false);
                        etFpoSimPowerBtnTime.setEnabled(true);
                        // only popup when the selection is actually changed
                        if (!scrOffSpinnerInitBuild) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setTitle(R.string.note)
                                    .setMessage(R.string.simulate_power_btn_note)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // just a hint, nothing to do
                                        }
                                    })
                                    .show();
                        }
                        // The init flag is cleared only after the note check above, so the first,
                        // load-driven callback for position 1 stays silent and later ones do not.
                        if (scrOffSpinnerInitBuild) {
                            scrOffSpinnerInitBuild = false;
                        }
                        break;
                    // Position 2 enables both controls. If the warning has not been accepted and
                    // the choice came from the user, the spinner is first set back to 0, which
                    // later runs the position 0 branch, and then the warning opens. OK sets
                    // hasConfirmSOD and selects 2 again; that pass finds hasConfirmSOD true, so it
                    // does not loop. Cancel leaves position 0.
                    case 2:
                        fpoPMActionSpinner.setEnabled(true);
                        etFpoSimPowerBtnTime.setEnabled(true);
                        if (!hasConfirmSOD && !scrOffSpinnerInitBuild) {
                            // warn
                            fpoScrOffStrategySpinner.setSelection(0);
                            AlertDialog.Builder adb = new AlertDialog.Builder(mainActivity);
                            adb.setTitle(R.string.nuclear_weapon)
                                    .setMessage(R.string.simulate_sod_warning)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            hasConfirmSOD = true;
                                            fpoScrOffStrategySpinner.setSelection(2);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // just don't change anything...
                                        }
                                    })
                                    .show();
                        }

                        if (scrOffSpinnerInitBuild) {
                            scrOffSpinnerInitBuild = false;
                        }
                        break;
                    // Positions 3 and higher only disable the time field. The action spinner's
                    // enabled state is left as an earlier branch or the checkbox set it.
                    default:
                        // grey out sim power time
                        etFpoSimPowerBtnTime.setEnabled(false);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // seekbar and time text
        // value_time = seekbar + 2
        int fpoTime = xSettings.getInt(mId + "_pref_fpo_time", 10);
        final SeekBar sbFPOTime = (SeekBar) mainActivity.findViewById(R.id.sb_fpo_time);
        final TextView tvsbFPOTime = (TextView) mainActivity.findViewById(R.id.tv_sb_fpo_time);
        // Progress is the time minus 2, so the default 10 s loads as 8, and the label shows i + 2.
        // A stored value below 2 gives a negative progress, which the seek bar clamps to 0, and
        // that is saved back as 2.
        tvsbFPOTime.setText(fpoTime + " s");
        // negative to valid number !
        sbFPOTime.setProgress(fpoTime - 2);
        sbFPOTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvsbFPOTime.setText(i + 2 + " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // seek bar 2 - lag between vibrate and turn off screen
        // value = (prog - 50) * 100 ms
        // default 0s
        final int timeVibDiff = xSettings.getInt("pref_fpo_vib_diff_time", 0);
        // The lag is stored in ms, and the seek bar uses 100 ms steps centred on progress 50.
        // Example: -1500 ms loads as -1500 / 100 + 50 = 35, and the label shows -1.5 s, matching
        // 35 / 10 - 5 on change. Saving gives (35 - 50) * 100 = -1500. Integer division truncates,
        // so 250 ms loads as 52 and is saved as 200. The key carries no id.
        final NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        final SeekBar sbTimeVibDiff = (SeekBar) mainActivity.findViewById(R.id.sb_time_diff_vib);
        final TextView tvsbTimeVibDiff = (TextView) mainActivity.findViewById(R.id.tv_sb_time_diff_vib);
        // negative to valid number !
        sbTimeVibDiff.setProgress(timeVibDiff / 100 + 50);
        tvsbTimeVibDiff.setText(nf.format((double) timeVibDiff / 1000) + " s");
        sbTimeVibDiff.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String formattedNum = nf.format((double) i / 10 - 5);
                tvsbTimeVibDiff.setText(formattedNum + " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        // default: enabled
        final CheckBox cbScreenOff;
        // These four boxes use id-prefixed keys. Screen off, silent and vibrate default to
        // checked, and LED disabling defaults to unchecked.
        cbScreenOff = (CheckBox) mainActivity.findViewById(R.id.cb_turn_off_screen_fpo);
        cbScreenOff.setChecked(xSettings.getBoolean(mId + "_pref_fpo_screen_off", true));

        // default: true
        final CheckBox cbSetSilent;
        cbSetSilent = (CheckBox) mainActivity.findViewById(R.id.cb_set_silent_fpo);
        cbSetSilent.setChecked(xSettings.getBoolean(mId + "_pref_fpo_set_silent", true));
        
        // default: true
        final CheckBox cbVibrate = (CheckBox) mainActivity.findViewById(R.id.cb_vibrate_fpo);
        cbVibrate.setChecked(xSettings.getBoolean(mId + "_pref_fpo_vibrate", true));

        // default: false
        final CheckBox cbDisableLed = (CheckBox) mainActivity.findViewById(R.id.cb_disable_led_notif_fpo);
        cbDisableLed.setChecked(xSettings.getBoolean(mId + "_pref_fpo_disable_led", false));

        // default: false
        final CheckBox cbSiren = (CheckBox) mainActivity.findViewById(R.id.cb_siren);
        // The siren and put-into-sod keys carry no id, so they are shared across items.
        cbSiren.setChecked(xSettings.getBoolean("pref_fpo_siren", false));

        // default: false
        final CheckBox cbPutIntoSod = (CheckBox) mainActivity.findViewById(R.id.cb_put_into_sod);
        cbPutIntoSod.setChecked(xSettings.getBoolean("pref_fpo_put_into_sod", false));
        // Set after the stored state is applied, so loading opens no dialog. Checking the box
        // without prior confirmation unchecks it at once, which re-enters this listener with false
        // and disables the action spinner, and then the warning opens. OK records the confirmation
        // and checks the box again; that pass skips the dialog, and OK also enables the action
        // spinner. Cancel leaves the box unchecked.
        cbPutIntoSod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                if (b && !hasConfirmRealSOD) {
                    // warn
                    compoundButton.setChecked(false);
                    AlertDialog.Builder adb = new AlertDialog.Builder(mainActivity);
                    adb.setTitle(R.string.nuclear_weapon)
                            .setMessage(R.string.put_into_sod_warning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hasConfirmRealSOD = true;
                                    compoundButton.setChecked(true);
                                    fpoPMActionSpinner.setEnabled(true);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    // disable when unchecked
                    if (!b) {
                        fpoPMActionSpinner.setEnabled(false);
                    }
                }
            }
        });
        

        // grey out fpo pm action unless strategy 2 is selected or put into SOD is checked
        if (fpoScrOffStrategySpinner.getSelectedItemPosition() == 2 || cbPutIntoSod.isChecked()) {
            // The condition reads the position set by setSelection above, so the initial enabled
            // state follows the stored strategy and the stored checkbox.
            fpoPMActionSpinner.setEnabled(true);
        } else {
            fpoPMActionSpinner.setEnabled(false);
        }
    }

    /**
     * Writes back what readAndSetFPOPref loaded, with the same keys, and reverses its seek bar
     * formulas. Spinner positions are stored as they are; a spinner with no selection would store
     * -1.
     */
    private void saveFPOPref(SharedPreferences.Editor editor) {
        // save fpo stategy
        Spinner fpoScrOffStrategySpinner
                = (Spinner) mainActivity.findViewById(R.id.fpo_scr_strategy_spinner);
        int scrOffSelection = fpoScrOffStrategySpinner.getSelectedItemPosition();
        editor.putInt(mId + "_pref_fpo_scr_off_strategy", scrOffSelection);

        // fpo pm action
        Spinner fpoPMActionSpinner
                = (Spinner) mainActivity.findViewById(R.id.fpo_action_pm_spinner);
        int pmActionSelection = fpoPMActionSpinner.getSelectedItemPosition();
        editor.putInt(mId + "_pref_fpo_pm_action", pmActionSelection);

        // sim power btn fpo time
        EditText etFpoSimPowerBtnTime
                = (EditText) mainActivity.findViewById(R.id.et_sim_power_btn_fpo_time);
        // Unsaved values load as "0". An empty or non-numeric field keeps the stored value.
        try {
            int time = Integer.valueOf(etFpoSimPowerBtnTime.getText().toString());
            editor.putInt(mId + "_pref_fpo_sim_power_btn_time", time);
        } catch (NumberFormatException e) {
        }

        // save fpo booleans
        CheckBox cbScreenOff
                = (CheckBox) mainActivity.findViewById(R.id.cb_turn_off_screen_fpo);
        editor.putBoolean(mId + "_pref_fpo_screen_off", cbScreenOff.isChecked());

        CheckBox cbSetSilent
                = (CheckBox) mainActivity.findViewById(R.id.cb_set_silent_fpo);
        editor.putBoolean(mId + "_pref_fpo_set_silent", cbSetSilent.isChecked());


        CheckBox cbVibrate
                = (CheckBox) mainActivity.findViewById(R.id.cb_vibrate_fpo);
        editor.putBoolean(mId + "_pref_fpo_vibrate", cbVibrate.isChecked());

        CheckBox cbDisableLed
                = (CheckBox) mainActivity.findViewById(R.id.cb_disable_led_notif_fpo);
        editor.putBoolean(mId + "_pref_fpo_disable_led", cbDisableLed.isChecked());

        CheckBox cbPutIntoSod
                = (CheckBox) mainActivity.findViewById(R.id.cb_put_into_sod);

        // Stored without an id, matching the load in readAndSetFPOPref, as is the siren flag
        // below.
        editor.putBoolean("pref_fpo_put_into_sod", cbPutIntoSod.isChecked());

        CheckBox cbSiren
                = (CheckBox) mainActivity.findViewById(R.id.cb_siren);
        editor.putBoolean("pref_fpo_siren", cbSiren.isChecked());

        // save time
        SeekBar sbFPOTime = (SeekBar) mainActivity.findViewById(R.id.sb_fpo_time);
        // Same +2 offset as the load: progress 8 is stored as 10 s.
        int fpoTime = sbFPOTime.getProgress() + 2;
        editor.putInt(mId + "_pref_fpo_time", fpoTime);

        // time lag
        SeekBar sbTimeVibDiff = (SeekBar) mainActivity.findViewById(R.id.sb_time_diff_vib);
        int timeVibDiff = (sbTimeVibDiff.getProgress() - 50) * 100; // in ms
        // After this, the current system screen-off timeout is read on every save and stored
        // without an id. getInt returns -1 when the setting is missing.
        editor.putInt("pref_fpo_vib_diff_time", timeVibDiff);

        // the screen timeout that the fake power off restores
        editor.putInt("pref_orig_timeout", Settings.System.getInt(mainActivity.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
    //</editor-fold>

    public static void clearSettings(SharedPreferences.Editor editor, int id) {
        // Stages removal of the keys belonging to one item id. Nothing is written until the caller
        // commits or applies the editor, as onPause does. Visibility is removed for every id, and
        // the other blocks depend on the id. Keys without an id, such as the screen-record and
        // fake-power-off ones, are shared, so removing them affects any item that reads them. Keys
        // not named here stay in the file.
        Log.d("apm+/dbf", "clearing preference of " + id);
        editor.remove(id + "_pref_vis");

        // stock reboot
        if (id == 2) {
            editor.remove(id + "_pref_mod_stock_reboot");
        }

        // reboot items
        if (id == 2 || id == 102) {
            // Items 2 and 102 share this block: title, quick-dial number, confirm dialog, reboot
            // options and the method flags.
            editor.remove(id + "_pref_title");
            editor.remove(id + "_pref_quick_dial_no");
            // confirm dialog
            editor.remove(id + "_pref_confirm_dialog");

            // reboot
            editor.remove(id + "_pref_use_shell_cmd");
            editor.remove(id + "_pref_reboot_wrapper");
            editor.remove(id + "_pref_use_su");

            // Covers indices 0 through 7 (6 is not used).
            for (int i = 0; i <= 7; i++) {
                editor.remove(id + "_pref_r_sub_" + i);
            }
        }

        // fpo
        if (id == 201) {
            editor.remove(id + "_pref_fpo_time");

            // values
            editor.remove(id + "_pref_fpo_scr_off_strategy");
            editor.remove(id + "_pref_fpo_pm_action");
            editor.remove(id + "_pref_fpo_sim_power_btn_time");
            editor.remove(id + "_pref_fpo_screen_off");
            editor.remove(id + "_pref_fpo_set_silent");
            editor.remove(id + "_pref_fpo_vibrate");
            editor.remove("pref_fpo_put_into_sod");
            editor.remove(id + "_pref_fpo_disable_led");
            editor.remove("pref_fpo_vib_diff_time");
            editor.remove("pref_fpo_siren");
        }

        // flashlight
        if (id == 108) {
            editor.remove(id + "_pref_flash_time");
            editor.remove(id + "_pref_flash_time_ms_suffix");
        }

        // network tri state
        if (id == 306) {
            editor.remove(id + "_pref_network_options_to_show");
        }
        
        // screenshot
        if (id == 104) {
            editor.remove(id + "_pref_screenshot_delay");
        }

        // confirm dialog
        if (id == 1) {
            editor.remove(id + "_pref_confirm_dialog");
        }

        // dial no
        if (id == 109) {
            editor.remove(id + "_pref_quick_dial_no");
            editor.remove(id + "_pref_title");
        }

        // screenrecord
        if (id == 114) {
            editor.remove("pref_screen_rec_path");
            editor.remove("pref_screen_rec_width");
            editor.remove("pref_screen_rec_height");
            editor.remove("pref_screen_rec_bitrate");
            editor.remove("pref_screen_rec_time");
            editor.remove("pref_screen_rec_toast");
        }
    }

    /**
     * Instance shortcut that clears the keys of the item this fragment is editing.
     */
    private void clearSettings(SharedPreferences.Editor editor) {
        clearSettings(editor, mId);
    }

    /**
     * Static, so it can be called with only the activity and an editor. It sets the tv_path label
     * found through the activity, stages the path under the shared key, and applies the editor
     * asynchronously. Any other changes already staged on that editor are applied along with it.
     */
    public static void updateScreenRecPath(MainActivity mainActivity, String path
            , SharedPreferences.Editor editor) {
        TextView tvPath = (TextView) mainActivity.findViewById(R.id.tv_path);
        tvPath.setText(path);
        editor.putString("pref_screen_rec_path", path);
        editor.apply();
    }

    /**
     * Implemented by the host activity. onDetach calls onDetailsChanged with true each time this
     * fragment detaches.
     */
    public interface OnFragmentInteractionListener{
        void onDetailsChanged(boolean isValidated);
    }

}
