/*
 * List preference whose dialog shows each entry's title, two theme preview images and a radio mark
 * on the stored choice. onPrepareDialogBuilder reads the stored value, finds its index and passes
 * it to ThemeArrayAdapter. Each row built by getView carries its position as its view id and has
 * its own click listener. A tap on a row goes to the adapter's onClick, which may refuse the
 * pro-only entry 6, and then to setResult, which saves the position as a string and closes the
 * dialog. getView records the checked row in selectedView so that onClick can fall back to it.
 */
package hk.tormevan.xposed.apmplus.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.fragments.ThemeFragment;
import hk.tormevan.xposed.apmplus.helpers.MyConst;

/**
 * Custom ListPreference whose entries show preview images next to the text.
 */
public class ImageListPreference extends ListPreference {

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// A missing preference defaults to "0"; a value that is not among the entry values gives
		// index -1, so no row is checked.
		final int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));

		ListAdapter listAdapter = new ThemeArrayAdapter(
				this.getContext(), 
				R.layout.image_list_pref, 
				getEntryValues(), 
				index,
				this
				);
		builder.setAdapter(listAdapter, this);
		super.onPrepareDialogBuilder(builder);
	}

	public void setResult(int clicked) {
		// The position, for example 3, is stored as "3"; if the change listener rejects it nothing
		// is written, but the dialog still closes.
		if (callChangeListener(String.valueOf(clicked))) {
			SharedPreferences.Editor edit = getSharedPreferences().edit();
			edit.putString(getKey(), String.valueOf(clicked));
			edit.commit();
		}
		getDialog().dismiss();
	}

	public class ThemeArrayAdapter extends ArrayAdapter<CharSequence> implements
			View.OnClickListener {
		ImageListPreference ilp;
		int index;

		public ThemeArrayAdapter(Context context, int textViewResourceId,
				CharSequence[] objects, int selected,
				ImageListPreference ilp) {
			super(context, textViewResourceId, objects);
			this.index = selected;
			this.ilp = ilp;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int themeId = position; // position = themeId

			// set up drawables;
			Drawable preview1 = MyConst.getDrawableFromId(getContext()
					.getResources(), 1, themeId);
			Drawable preview2 = MyConst.getDrawableFromId(getContext()
					.getResources(), 102, themeId);

			// setup layout
			LayoutInflater layoutInflator = ((Activity) getContext())
					.getLayoutInflater();
			// A new row is inflated on every call; getContext() must be an Activity for the cast
			// above.
			View row = layoutInflator.inflate(R.layout.image_list_pref, parent,
					false);

			// The id carries the position so onClick can tell which theme was tapped.
			row.setId(themeId);
			row.setOnClickListener(this);

			// setup text view
			TextView tv = (TextView) row.findViewById(R.id.textView);
			tv.setText(ilp.getEntries()[themeId]);

			if (themeId == 5) {
				// add a "WIP" badge with a green background
				BadgeView badge = new BadgeView(getContext(), tv);
				badge.setText(R.string.wip);
				int colorInt = Color.parseColor("#009933");
				badge.setBadgeBackgroundColor(colorInt);
				badge.show();
			}
			
			if (themeId == 6) {
				BadgeView badge = new BadgeView(getContext(), tv);
				badge.setText(R.string.pro);
				badge.setBadgeBackgroundColor(Color.GREEN);
				badge.show();
			}

			// setup radio button
			RadioButton rb = (RadioButton) row.findViewById(R.id.radioButton);
			if (position == this.index) {
				rb.setChecked(true);
				selectedView = row;
			}
			// The radio button is not clickable, so taps on it reach the row's listener.
			rb.setClickable(false);

			// setup image views
			ImageView iv1 = (ImageView) row.findViewById(R.id.iv1);
			iv1.setImageDrawable(preview1);

			ImageView iv2 = (ImageView) row.findViewById(R.id.iv2);
			iv2.setImageDrawable(preview2);

			return row;
		}

		@Override
		public void onClick(View v) {
			int selected = v.getId();
			if (selected == 6) {
				if (!ThemeFragment.hasBoughtPro) {
					new AlertDialog.Builder(getContext())
					.setTitle(R.string.pro_feature)
					.setMessage(R.string.need_pro_msg)
					.setPositiveButton(android.R.string.ok, null)
					.show();
					// Without pro, the previously checked row's id is used, so the stored theme is
					// saved again unchanged.
					selected = selectedView.getId();
				}
			}			
			ilp.setResult(selected);
		}

	}

	private View selectedView;

	
}
