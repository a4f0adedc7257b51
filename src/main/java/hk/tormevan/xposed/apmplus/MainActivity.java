/*
 * Hosts the unlocked app: a side list of screens and a container that shows one fragment at a
 * time. Start-up first moves what the module passed back into XPOSED_PREF and starts billing
 * setup. It then either builds the screens or asks for the app password first. Fragments report
 * back through the listener methods, which change pref_seq, the title or the screen-record path.
 * Purchases run through one IabHelper whose results come back in onActivityResult and which is
 * disposed in onDestroy, and takePassBack runs again on every resume.
 */
package hk.tormevan.xposed.apmplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import hk.tormevan.xposed.apmplus.adapters.NavDrawerListAdapter;
import hk.tormevan.xposed.apmplus.fragments.ATHFragment;
import hk.tormevan.xposed.apmplus.fragments.AboutFragment;
import hk.tormevan.xposed.apmplus.fragments.AddFragment;
import hk.tormevan.xposed.apmplus.fragments.DetailsBaseFragment;
import hk.tormevan.xposed.apmplus.fragments.ItemFragment;
import hk.tormevan.xposed.apmplus.fragments.ProDialogFragment;
import hk.tormevan.xposed.apmplus.fragments.SettingsFragment;
import hk.tormevan.xposed.apmplus.fragments.ThemeFragment;
import hk.tormevan.xposed.apmplus.helpers.SeqStrHandler;
import hk.tormevan.xposed.apmplus.util.IabHelper;
import hk.tormevan.xposed.apmplus.util.IabResult;
import hk.tormevan.xposed.apmplus.util.Purchase;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MainActivity extends Activity implements AddFragment.OnAddItemChosenListener,
        DetailsBaseFragment.OnFragmentInteractionListener, DirectoryChooserFragment.OnFragmentInteractionListener {

    /**
     * Token products are named from this prefix, the quantity and "dt": a quantity of 5 gives
     * hk.tormevan.xposed.apmplus.sku.5dt.
     */
    public static final String SKU_PREFIX = "hk.tormevan.xposed.apmplus.sku.";
    public static final String SKU_PRO = SKU_PREFIX + "pro";
    /**
     * Both purchase flows use this request code, and onActivityResult falls back to the superclass
     * when the helper does not handle a result.
     */
    private static final int RC_PURCHASE = 10001;

    /**
     * Must match the name XMain opens with XSharedPreferences, or the module reads none of these
     * settings.
     */
    private final String XPOSED_PREF = "XPOSED_PREF";
    /**
     * Must match the file XModPM writes from the system process.
     */
    private final String X_PASSBACK_PREF = "X_PASSBACK_PREF";
    private final String LOG_TAG = "apm+/ma";

    /**
     * Both directory chooser callbacks dismiss this without a null check, so it must be set
     * whenever a chooser is shown.
     */
    public DirectoryChooserFragment mScreenRecPathDialog;

    private SharedPreferences xSettings;
    private ListView mDrawerList;
    private IabHelper mIabHelper;
    /**
     * Set by showApp and saved in onSaveInstanceState, so a recreated activity does not ask for
     * the password again.
     */
    private boolean mUnlocked = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // World-readable so the module, running in another process, can read this file; the mode
        // is deprecated, hence the suppression.
        xSettings = getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
        // Runs before anything reads xSettings, so screens see the latest data passed back from
        // the power menu.
        takePassBack();

        mIabHelper = new IabHelper(this);
        // Setup runs asynchronously and its result is only logged; the purchase methods catch
        // IllegalStateException from the helper instead of checking setup here.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "billing setup: " + result);
            }
        });

        // The password is asked only when it is enabled and not empty: enabled with an empty
        // pref_pwd opens the app directly.
        boolean pwdForApp = xSettings.getBoolean("enable_pwd_app", false)
                && !xSettings.getString("pref_pwd", "").isEmpty();
        // After recreation an unlocked state skips the prompt, and showApp(false) keeps the
        // restored fragment instead of adding a new list.
        if (!pwdForApp || (savedInstanceState != null && savedInstanceState.getBoolean("unlocked"))) {
            showApp(savedInstanceState == null);
        } else {
            askPassword();
        }
    }

    /** Nothing shows until the password that Settings keeps for the app is typed. */
    private void askPassword() {
        final EditText etPwd = new EditText(this);
        // A pwd_input_type of "1" gives a numeric password field; any other value, including the
        // default "0", gives a text one.
        etPwd.setInputType(xSettings.getString("pwd_input_type", "0").equals("1")
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not cancelable, so the dialog closes only through its buttons, and each one either shows
        // the app or finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.pwd_prompt)
                .setView(etPwd)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Compared with the stored pref_pwd as plain text; a wrong entry ends the
                        // activity rather than asking again.
                        if (etPwd.getText().toString().equals(xSettings.getString("pref_pwd", ""))) {
                            showApp(true);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.pwd_wrong, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Four large rows and then two small rows with icons give drawer positions 0 to 5, in the
     * order selectItem maps them. Only a first start puts the item list into the container.
     */
    private void showApp(boolean firstStart) {
        mUnlocked = true;
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(this, R.layout.drawer_list_item,
                R.id.tv_drawer_item, new String[]{getString(R.string.title_item), getString(R.string.title_ath),
                getString(R.string.title_theme), getString(R.string.action_settings)});
        adapter.appendSmall(new String[]{getString(R.string.about), getString(R.string.action_pro)},
                new ArrayList<Integer>(Arrays.asList(R.drawable.ic_about, R.drawable.ic_pro)),
                R.layout.drawer_list_item_small, R.id.tv_drawer_item_small, R.id.iv_drawer_item);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (firstStart) {
            getFragmentManager().beginTransaction().replace(R.id.container, ItemFragment.newInstance()).commit();
        }
        // The options menu is built again now that the drawer exists.
        invalidateOptionsMenu();
    }

    private void selectItem(int position) {
        Fragment fragment = null;
        // Positions follow the adapter rows built in showApp; 5 only shows the pro dialog, so the
        // content, the back stack and the checked row stay as they are.
        switch (position) {
            case 0:
                fragment = ItemFragment.newInstance();
                break;
            case 1:
                fragment = new ATHFragment();
                break;
            case 2:
                fragment = new ThemeFragment();
                break;
            case 3:
                fragment = new SettingsFragment();
                break;
            case 4:
                fragment = new AboutFragment();
                break;
            case 5:
                ProDialogFragment.newInstance().show(getFragmentManager(), "pro");
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // The whole back stack is dropped first, so Back from the new screen does not return
            // to screens opened before it.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            mDrawerList.setItemChecked(position, true);
        }
        // The drawer closes for every position, the pro dialog included.
        setDrawerOpen(false);
    }

    public boolean isDrawerOpen() {
        // The drawer is a plain list that is shown or hidden; before showApp there is no list, so
        // it counts as closed.
        return mDrawerList != null && mDrawerList.getVisibility() == View.VISIBLE;
    }

    private void setDrawerOpen(boolean open) {
        // Needs showApp to have run, since mDrawerList is used without a null check; the options
        // menu is rebuilt after each change.
        mDrawerList.setVisibility(open ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before unlocking there is no drawer, so the home button falls through to the superclass.
        if (item.getItemId() == android.R.id.home && mDrawerList != null) {
            setDrawerOpen(!isDrawerOpen());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves any screen.
        if (isDrawerOpen()) {
            setDrawerOpen(false);
        } else {
            super.onBackPressed();
        }
    }

    public void updateActionBarTitle(int resId) {
        updateActionBarTitle(getString(resId));
    }

    public void updateActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    public String getEULA() {
        return getString(R.string.eula_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up what the module wrote while the activity was in the background, for example
        // after the power menu was opened.
        takePassBack();
    }

    /**
     * The module writes what it learns of the stock power menu into X_PASSBACK_PREF; it moves into
     * XPOSED_PREF, where the app and the module read it.
     */
    @SuppressWarnings("deprecation")
    private void takePassBack() {
        // Multi-process mode makes the file be read again from disk, so values that the system
        // process wrote are seen.
        SharedPreferences xPassBackPref = getSharedPreferences(X_PASSBACK_PREF,
                Context.MODE_WORLD_WRITEABLE | Context.MODE_MULTI_PROCESS);
        Map<String, ?> entries = xPassBackPref.getAll();
        // Nothing passed back means nothing to copy and no write.
        if (entries.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = xSettings.edit();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // Every value is stored as a string through String.valueOf, whatever type it had in
            // the pass-back file.
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The copy is committed first and the source is cleared after, so each batch is moved once
        // and not read again.
        editor.commit();
        xPassBackPref.edit().clear().commit();
    }

    @Override
    public void onAddItemChosen(int id) {
        onAddItemChosenNoPop(id);
        // Pops the top of the back stack after the item is added; onAddItemChosenNoPop does the
        // same work without leaving the current screen.
        getFragmentManager().popBackStack();
    }

    public void onAddItemChosenNoPop(int id) {
        // pref_seq is the list that XModPM reads to add the module's items to the power menu, in
        // that order.
        xSettings.edit().putString("pref_seq", SeqStrHandler.addItem(xSettings.getString("pref_seq", ""), id)).commit();
        // an open screen that shows what is added is built again
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // The add screen itself is left alone; detach and attach make any other current screen
        // build its view again.
        if (current != null && !(current instanceof AddFragment)) {
            getFragmentManager().beginTransaction().detach(current).attach(current).commit();
        }
    }

    @Override
    public void onDetailsChanged(boolean isValidated) {
        updateActionBarTitle(R.string.title_item);
        invalidateOptionsMenu();
    }

    @Override
    public void onSelectDirectory(String path) {
        // The chosen path is saved through the helper on DetailsBaseFragment with an editor of
        // XPOSED_PREF, then the chooser closes.
        DetailsBaseFragment.updateScreenRecPath(this, path, xSettings.edit());
        mScreenRecPathDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        mScreenRecPathDialog.dismiss();
    }

    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    public void buyPro() {
        try {
            mIabHelper.launchPurchaseFlow(this, SKU_PRO, RC_PURCHASE, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    if (result.isSuccess()) {
                        // Only the static flags on ThemeFragment are set; nothing here writes them
                        // to preferences, so they last only as long as the process.
                        ThemeFragment.hasBoughtPro = true;
                        ThemeFragment.isPro = true;
                        Toast.makeText(MainActivity.this, R.string.thank_you, Toast.LENGTH_LONG).show();
                    }
                }
            }, "");
        } catch (IllegalStateException e) {
            // A purchase that cannot start only shows a message.
            Toast.makeText(this, R.string.gp_not_avail, Toast.LENGTH_LONG).show();
        }
    }

    /** A bought token is consumed, so it can be bought again, and adds its quantity to the count. */
    public void buyToken(final int quantity) {
        try {
            // The product name is built from the quantity, so each token pack needs a product of
            // that exact name.
            mIabHelper.launchPurchaseFlow(this, SKU_PREFIX + quantity + "dt", RC_PURCHASE,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            if (result.isFailure()) {
                                // A failed purchase returns before consumption, and a failed
                                // consumption adds nothing to the count.
                                return;
                            }
                            mIabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        // The count lives in the default preferences, not
                                        // XPOSED_PREF: 3 bought before and a pack of 5 now gives
                                        // 8.
                                        settings.edit().putInt("pref_tokens_bought",
                                                settings.getInt("pref_tokens_bought", 0) + quantity).commit();
                                        Toast.makeText(MainActivity.this, R.string.thank_you, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }, "");
        } catch (IllegalStateException e) {
            Toast.makeText(this, R.string.gp_not_avail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("unlocked", mUnlocked);
    }

    @Override
    protected void onDestroy() {
        // The billing helper is released before the activity itself is torn down.
        mIabHelper.dispose();
        super.onDestroy();
    }
}
