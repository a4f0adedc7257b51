/*
 * Shows one menu item as a card: its name with description as the title, a details line, and an
 * icon. The details line has two parts, picked by the id and by the item's stored visibility
 * setting. The id's hundreds group decides whether the item is labelled stock, added or unknown.
 */
package hk.tormevan.xposed.apmplus.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.helpers.MyConst;

import it.gmariotti.cardslib.library.internal.Card;

public class ItemCard extends Card {

    /**
     * Preference file name; the same name is used by the fragments to reach the shared settings.
     */
    private final String XPOSED_PREF = "XPOSED_PREF";
    Resources mRes;
    Context mContext;
    SharedPreferences xSettings;
    /**
     * Item id; its hundreds digit is read as a category in setupInnerViewElements.
     */
    int mId;

    public ItemCard(Context context, int id) {
        super(context, R.layout.item_card);
        mContext = context;
        mRes = mContext.getResources();
        xSettings = mContext.getSharedPreferences(XPOSED_PREF, Context.MODE_WORLD_READABLE);
        mId = id;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        ((TextView) parent.findViewById(R.id.title)).setText(MyConst.getNameFromIdWithDesc(mId));
        TextView details = (TextView) parent.findViewById(R.id.details);
        StringBuffer sb = new StringBuffer("");
        // Integer division keeps only the hundreds group, e.g. 201 / 100 = 2 (added) and 403 / 100
        // = 4 (stock); any group above 4 falls to unknown.
        switch (mId / 100) {
            case 0:
            case 4:
                sb.append(mRes.getString(R.string.stock_option)).append("\n");
                break;
            case 1:
            case 2:
            case 3:
                sb.append(mRes.getString(R.string.added_option)).append("\n");
                break;
            default:
                sb.append(mRes.getString(R.string.unknown_option)).append("\n");
                break;
        }
        // Visibility is stored per item under "<id>_pref_vis" and defaults to 0 when never set.
        int vis = xSettings.getInt(mId + "_pref_vis", 0);
        // The bounds check keeps an out-of-range stored value from indexing past the visibility
        // labels; in that case the second line is left off.
        if (vis >= 0 && vis < mRes.getStringArray(R.array.item_visibility).length) {
            sb.append(mRes.getStringArray(R.array.item_visibility)[vis]);
        }
        details.setText(sb.toString());

        ImageView icon = (ImageView) parent.findViewById(R.id.icon);
        icon.setImageDrawable(MyConst.getDrawableFromId(mRes, mId, 1));

    }
}
