/*
 * Feeds a navigation drawer list made of a block of large text rows from the constructor, followed
 * by small icon rows added through appendSmall. Three parallel lists, data, large and drawables,
 * are indexed by position and must stay the same length. The large flag decides layout, view type,
 * text case and typeface. Two view types let the list hand back a recycled row of the matching
 * layout. The context must be an Activity, because rows are inflated through its layout inflater.
 */
package hk.tormevan.xposed.apmplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.tormevan.xposed.apmplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class NavDrawerListAdapter extends BaseAdapter {

    int layoutResourceId;
    int textViewResourceId;
    ArrayList<String> data = null;
    Context mContext;

    final String LOG_TAG = "apm+/ndla";

    /**
     * Cleared the first time position 0 is bound, so only that first binding marks the row
     * activated.
     */
    boolean firstCreated = true;

    /**
     * Per-position flag: true for rows from the constructor, false for rows from appendSmall.
     */
    ArrayList<Boolean> large = new ArrayList<>();

    /**
     * Per-position drawable resource ids; large rows hold null and never read it.
     */
    ArrayList<Integer> drawables = new ArrayList<>();

    /**
     * Layout, text view and image view ids that every small row uses; set by appendSmall.
     */
    int layoutResourceIdSmall, textViewResourceIdSmall, imageViewId;

    public NavDrawerListAdapter(Context context, int layout, int textViewResourceId, String[] data) {
        layoutResourceId = layout;
        this.textViewResourceId = textViewResourceId;
        this.mContext = context;
        this.data = new ArrayList<>(Arrays.asList(data));

        for (String s : this.data) {
            large.add(true);
            drawables.add(null);
        }
    }

    /**
     * Expects one drawable per new string so the parallel lists stay aligned; a second call
     * appends more small rows and overwrites the small-row ids.
     */
    public void appendSmall(String[] data, ArrayList<Integer> drawables, int layoutResourceIdSmall, int textViewResourceIdSmall, int imageViewId) {
        this.data.addAll(Arrays.asList(data));
        this.drawables.addAll(drawables);

        for (int i = 0; i < data.length; i++) {
            large.add(false);
        }

        this.layoutResourceIdSmall = layoutResourceIdSmall;
        this.textViewResourceIdSmall = textViewResourceIdSmall;
        this.imageViewId = imageViewId;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Large rows are type 0 and small rows type 1, matching the count of 2.
        return large.get(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        boolean isLarge = large.get(position);
        boolean isLargeFinal = false;

        // A large row is final when the next row is small. Example: three large then two small
        // gives large [T,T,T,F,F], so only position 2 is final; the last position has no next row
        // and stays non-final.
        if (position != large.size() - 1) {
            if (large.get(position) && !large.get(position + 1)) {
                isLargeFinal = true;
            } else {
                isLargeFinal = false;
            }
        }


        // Inflates only when nothing is recycled; the view type ensures a recycled row already has
        // the right layout.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            if (isLarge) {
                row = inflater.inflate(layoutResourceId, parent, false);
            } else {
                row = inflater.inflate(layoutResourceIdSmall, parent, false);
            }
        }

        String item = data.get(position);
        if (!isLarge) {
            item = item.toUpperCase(Locale.getDefault());
        }

        int drawable = 0;
        if (!isLarge) {
            drawable = drawables.get(position);
        }

        TextView textViewItem =
                (TextView) row.findViewById(isLarge ? textViewResourceId : textViewResourceIdSmall);

        textViewItem.setText(item);

        if (!isLarge) {
            ImageView imageViewItem = (ImageView) row.findViewById(imageViewId);
            imageViewItem.setImageResource(drawable);
        }

        // Non-final large rows get a white divider. The final large row gets the layout's colour
        // back, as its recycled row may have been bound white before appendSmall.
        if (isLarge)
            row.findViewById(R.id.divider_large).setBackgroundColor(isLargeFinal ? 0xFF80CBC4 : 0xFFFFFFFF);

        if (firstCreated && position == 0) {
            Log.d(LOG_TAG, "setting first item activated");
            row.setActivated(true);
            firstCreated = false;
        }

        // Small rows get the default typeface; large rows are bold while activated and
        // sans-serif-light otherwise.
        if (!isLarge)
            textViewItem.setTypeface(null);
        else if (row.isActivated())
            textViewItem.setTypeface(null, Typeface.BOLD);
        else
            textViewItem.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL), Typeface.NORMAL);

        return row;
    }

    public boolean isLarge(int pos) {
        return large.get(pos);
    }
}
