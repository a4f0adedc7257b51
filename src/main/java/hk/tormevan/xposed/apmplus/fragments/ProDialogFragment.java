/*
 * Builds the upgrade dialog. onCreate starts an asynchronous store inventory query for the pro
 * item and one donation item per entry in tokenQuantities, while onCreateDialog inflates a view
 * showing the token count, a pro button that calls MainActivity.buyPro and a donate button listing
 * token quantities with prices. When the query succeeds, the listener stores the pro price and the
 * token prices and calls handleProBought to show the price or mark the pro button as bought. If
 * starting the query throws IllegalStateException, isGPAvail is cleared and the dialog shows only
 * a not-available message. handleProBought and the listener use mView, so they rely on
 * onCreateDialog having run.
 */
package hk.tormevan.xposed.apmplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.adapters.DonateTokenListAdapter;
import hk.tormevan.xposed.apmplus.util.IabHelper;
import hk.tormevan.xposed.apmplus.util.IabResult;
import hk.tormevan.xposed.apmplus.util.Inventory;
import hk.tormevan.xposed.apmplus.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProDialogFragment extends DialogFragment {
    private boolean isGPAvail = true;
    private MainActivity mainActivity;
    private View mView;
    private String proPrice;
    /**
     * Used both to build item names and as rows of the donate list. Example: 5 gives
     * "hk.tormevan.xposed.apmplus.sku.5dt".
     */
    final List<Integer> tokenQuantities = new ArrayList<Integer>(Arrays.asList(1, 2, 5, 10, 20, 50, 100));
    /**
     * Filled by the inventory listener in the order of tokenQuantities, so entry i is the price
     * for quantity i; the donate click passes it as it stands at that moment.
     */
    private List<String> tokenPrices = new ArrayList<String>();

    public static ProDialogFragment newInstance() {
        ProDialogFragment f = new ProDialogFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        try {
            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add("hk.tormevan.xposed.apmplus.sku.pro");
            for (Integer i : tokenQuantities) {
                additionalSkuList.add("hk.tormevan.xposed.apmplus.sku." + i + "dt");
            }
            // The true argument asks for item details as well as purchases, which the listener
            // needs for getSkuDetails prices.
            mainActivity.getIabHelper().queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the helper is taken to mean store billing is
            // unavailable.
            Log.w("apm+/pdf", e);
            isGPAvail = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_pro, null);
        TextView tvTokens = (TextView) mView.findViewById(R.id.tv_tokens_bought);
        // 0 when the key is missing; the plural form is chosen from the same count.
        int tokensBought = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_tokens_bought", 0);
        String tokensString = getResources().getQuantityString(R.plurals.number_of_tokens, tokensBought, tokensBought);
        tvTokens.setText(getString(R.string.tokens_bought, tokensString));

        Button btnPro = (Button) mView.findViewById(R.id.btn_pro);
        btnPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.buyPro();
            }
        });

        AlertDialog alertDialog;

        // isGPAvail was settled in onCreate, which runs before onCreateDialog.
        if (isGPAvail) { // GP service exists
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.action_pro)
                    .setView(mView)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .create();
        } else { // GP service not avail
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.action_pro)
                    .setMessage(R.string.gp_not_avail)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .create();
        }
        // Wired on mView even when the not-available dialog does not show that view.
        Button btnDonate = (Button) mView.findViewById(R.id.btn_donate);
        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_donate_token, null);
                final ListView tokenList = (ListView) v.findViewById(R.id.lv_donate_token);
                tokenList.setAdapter(new DonateTokenListAdapter(mainActivity, tokenQuantities, tokenPrices));
                new AlertDialog.Builder(mainActivity)
                        .setTitle(R.string.action_pro)
                        .setView(v)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public void handleProBought(boolean isBought) {
        TextView tvProPrice =
                (TextView) mView.findViewById(R.id.tv_pro_price);

        // When bought, the button is disabled and the price line shows thanks; otherwise it shows
        // proPrice from the inventory query.
        if (isBought) {
            Button btnPro = (Button) mView.findViewById(R.id.btn_pro);
            btnPro.setText(R.string.bought);
            btnPro.setEnabled(false);
            tvProPrice.setVisibility(View.VISIBLE);
            tvProPrice.setText(R.string.thank_you);
        } else {
            tvProPrice.setVisibility(View.VISIBLE);
            tvProPrice.setText(proPrice);
        }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On failure the price line stays as in the layout.
            if (result.isFailure()) {
                // nothing to show on failure
            } else {
                // does the user have the premium upgrade?
                Purchase proPurchase = inventory.getPurchase("hk.tormevan.xposed.apmplus.sku.pro");

                boolean cancelledOrRefunded = false;
                if (proPurchase == null) {
                    //do nothing
                } else {
                    if (proPurchase.getPurchaseState() == 1 || proPurchase.getPurchaseState() == 2) { // 1 = cancelled; 2 = refunded
                        cancelledOrRefunded = true;
                    }
                }

                Log.d("apm+/pdf", "cancelled or refunded = " + cancelledOrRefunded);

                // A purchase in cancelled or refunded state does not count, even though
                // hasPurchase is true.
                boolean isPro = (inventory.hasPurchase("hk.tormevan.xposed.apmplus.sku.pro") && !cancelledOrRefunded);
                Log.d("apm+/pdf", "isPro = " + isPro);

                proPrice = inventory.getSkuDetails("hk.tormevan.xposed.apmplus.sku.pro").getPrice();
                for (Integer i : tokenQuantities) {
                    // Appended in quantity order, keeping tokenPrices aligned with
                    // tokenQuantities.
                    tokenPrices.add(inventory.getSkuDetails("hk.tormevan.xposed.apmplus.sku." + i + "dt").getPrice());
                }

                Log.d("apm+/pdf", proPrice);

                handleProBought(isPro);
            }

        }
    };
}
