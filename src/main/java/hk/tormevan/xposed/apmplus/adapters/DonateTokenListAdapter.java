/*
 * Builds one list row per token pack for a donation screen, each showing a plural-formatted token
 * count, a price and a buy button. The quantity list sets the row count, and the price list is
 * read at the same position, so the two are expected to line up; an empty price list is the one
 * case handled apart. Tapping buy passes the row's quantity to MainActivity.buyToken, so the
 * Context given must be that activity.
 */
package hk.tormevan.xposed.apmplus.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.MainActivity;
import hk.tormevan.xposed.apmplus.R;

import java.util.List;

public class DonateTokenListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Token quantities, one per row; its size is the row count.
     */
    private List<Integer> mItemList;
    /**
     * Display prices matched to mItemList by index, or empty when no prices are available.
     */
    private List<String> mPriceList;

    public DonateTokenListAdapter(Context context, List<Integer> itemList, List<String>  priceList) {
        mContext = context;
        mItemList = itemList;
        mPriceList = priceList;
    }

    public int getCount() {
        return mItemList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.donte_token_item, null);

        final Button buyBtn = (Button) row.findViewById(R.id.btn_buy);
        TextView tvItem = (TextView) row.findViewById(R.id.tv_item);
        TextView tvPrice = (TextView) row.findViewById(R.id.tv_price);

        Resources mRes = mContext.getResources();

        final int quantity = mItemList.get(position);
        // getQuantityString picks the plural form that fits quantity and formats the number into
        // it, e.g. 5 picks the form for five tokens with 5 filled in.
        String itemString = mRes.getQuantityString(R.plurals.number_of_tokens, quantity, quantity);

        tvItem.setText(itemString);
        // An empty price list makes every row show the unavailable text instead of a price.
        if (mPriceList.isEmpty())
            tvPrice.setText(mRes.getString(R.string.price_unavailable));
        else
            tvPrice.setText(mPriceList.get(position));

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) mContext;
                mainActivity.buyToken(quantity);
            }
        });
        return row;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }
}
