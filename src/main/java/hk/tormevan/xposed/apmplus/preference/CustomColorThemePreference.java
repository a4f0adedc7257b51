/*
 * Dialog preference that lets the user pick a theme color, either on a holo color wheel with
 * opacity, saturation and value bars or by typing it as hex, and saves it as an int under
 * "pref_custom_theme_color". onBindDialogView loads the stored color into the wheel and the text
 * field, makes the field follow the wheel, and wires the show button to push typed text back into
 * the wheel. On OK, typed text that parses takes priority over the wheel, and the result is
 * written to the preferences and copied into MyConst.customThemeColor. The static manualOperation
 * flag is shared by every instance and tells the wheel listener whether a change came from code.
 */
package hk.tormevan.xposed.apmplus.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.helpers.MyConst;

public class CustomColorThemePreference extends DialogPreference {
	private Context mContext;
	/**
	 * True when wheel changes come from the user; it is cleared around programmatic setColor calls
	 * so the listener does not overwrite the text field.
	 */
	private static boolean manualOperation = true;
	private ColorPicker picker = null;
	private EditText etColor = null;
	
	public CustomColorThemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDialogLayoutResource(R.layout.custom_color_pref_dialog);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int color;
				try {
					// Color.parseColor accepts 6 or 8 hex digits after "#": "ff0000" gives opaque
					// 0xFFFF0000, and "80ff0000" keeps alpha 0x80; anything else throws, and the
					// wheel's color is saved instead.
					color = Color.parseColor("#" + etColor.getText().toString());
				} catch (IllegalArgumentException e) {
					color = picker.getColor();
				}
				SharedPreferences.Editor edit = getSharedPreferences().edit();
				edit.putInt("pref_custom_theme_color", color);
				edit.apply();
				MyConst.customThemeColor = color;		
			}
		});
	}
	
	@Override
	protected void onBindDialogView(View view) {
		picker = (ColorPicker) view.findViewById(R.id.picker);
		OpacityBar opacityBar = (OpacityBar) view.findViewById(R.id.opacitybar);
		SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.saturationbar);
		ValueBar valueBar = (ValueBar) view.findViewById(R.id.valuebar);
		 
		picker.addOpacityBar(opacityBar);
		picker.addSaturationBar(saturationBar);
		picker.addValueBar(valueBar);
		
		manualOperation = false;		
		
		int initColor = getSharedPreferences().getInt("pref_custom_theme_color", Color.WHITE);
		 
		picker.setColor(initColor);
		picker.setOldCenterColor(initColor);
		picker.setNewCenterColor(initColor);
		
		int color = picker.getColor();	
		
		etColor = (EditText) view.findViewById(R.id.et_color); 		
		// Always 8 digits, zero-padded: Color.WHITE gives "ffffffff", alpha 0 gives "00......".
		updateEditText(etColor, color);
		
		manualOperation = true;
		
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {			
			@Override
			public void onColorChanged(int newColor) {
				if (manualOperation)
					updateEditText(etColor, newColor);
			}
		});
		
		Button btnShow = (Button) view.findViewById(R.id.btn_show);
		btnShow.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				try {
					Log.d("apm+/cctp", "color = #" + etColor.getText().toString());
					int color = Color.parseColor("#" + etColor.getText().toString());
					Log.d("apm+/cctp", Integer.toHexString(color));
					// The flag is cleared so the wheel's callback leaves the user's text as typed;
					// for example, six digits are not rewritten to eight.
					manualOperation = false;
					picker.setColor(color);
					picker.setNewCenterColor(color);
					manualOperation = true;
				} catch (IllegalArgumentException e) {
					// Invalid text leaves the wheel unchanged and only shows an error toast.
					Toast.makeText(getContext(), mContext.getString(R.string.parse_color_error), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		super.onBindDialogView(view);
	}
	
	
	private void updateEditText(EditText et, int color) {
		String colorString = String.format("%08x", color);
		et.setText(colorString);
	}
}
