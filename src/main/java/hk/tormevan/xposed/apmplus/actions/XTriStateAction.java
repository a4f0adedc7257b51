package hk.tormevan.xposed.apmplus.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the power menu with three choices side by side, each an icon over a label. The choice
 * at initialSelection is marked; picking one calls handleOnClick with its index.
 */
public abstract class XTriStateAction extends XAction {
    protected Drawable[] mIcons;
    protected String[] mLabels;

    public XTriStateAction(Context context, Context modContext, Drawable[] icons, String[] labels) {
        super(context);
        mIcons = icons;
        mLabels = labels;
    }

    /** The index of the current choice, or -1 when none of the three is current. */
    protected abstract int initialSelection();

    protected abstract void handleOnClick(int index);

    @Override
    public View create(Context context, View convertView, ViewGroup parent, LayoutInflater inflater) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(8, 8, 8, 8);
        int selected = initialSelection();
        for (int i = 0; i < 3; i++) {
            final int index = i;
            TextView choice = new TextView(context);
            choice.setText(mLabels[i]);
            choice.setGravity(android.view.Gravity.CENTER);
            choice.setCompoundDrawablesWithIntrinsicBounds(null, mIcons[i], null, null);
            choice.setSelected(i == selected);
            choice.setBackgroundColor(i == selected ? 0x4000796B : 0x00000000);
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOnClick(index);
                }
            });
            row.addView(choice, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** The choices take the presses; the row itself does nothing. */
    @Override
    public void onPress() {
    }
}
