/*
 * Maps numeric item ids to label strings, icon drawables and tint colors through parallel lookup
 * arrays. It also applies a numbered color mode (0-7) to icons with PorterDuff SRC_ATOP color
 * filters. Every id-based lookup goes through getInternalArrayId, which turns the id into the
 * index used on the chosen array. Two mutable static settings, customThemeColor and useMDIcons,
 * are read on each call, so changing them affects icons built afterwards without reinitialising
 * anything. Fixed sets for the reboot submenu, the network tri-state icons and network mode labels
 * are built from resources on demand.
 */
package hk.tormevan.xposed.apmplus.helpers;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import hk.tormevan.xposed.apmplus.App;
import hk.tormevan.xposed.apmplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyConst
{
	// The arrays below are parallel: the position of an item ID in idArray
	// is the index of its string, drawables and color in the other arrays
	private static final int[]
	// [internal array ID] <=> [unique ID]
	idArray = new int[]
	{
		1, 2, 3, 4,
		5, 6, 7, 8,
		9, 10, 31, 54,
		71, 72, 15, 16,
		900, 910, 920, 930,
		940, 102, 104, 106,
		108, 109, 110, 117,
		114, 201, 211, 300,
		306, 888, 403, 407,
		416, 415
	},
	nameIdArray = new int[]
	{
		R.string.pm_power_off, R.string.pm_reboot, R.string.pm_airplane, R.string.pm_screenshot,
		R.string.pm_volume_tristate, R.string.pm_data_toggle, R.string.pm_silent_toggle, R.string.pm_bug_report,
		R.string.pm_accessibility, R.string.pm_talkback, R.string.pm_battery_save, R.string.pm_screenshot_screen_rec,
		R.string.pm_cm_profiles, R.string.pm_cm_expand_desktop, R.string.action_settings, R.string.pm_lock_immediately,
		R.string.unknown_option, R.string.unknown_option, R.string.unknown_option, R.string.unknown_option,
		R.string.unknown_option, R.string.pm_reboot, R.string.pm_screenshot, R.string.pm_data_toggle,
		R.string.pm_flashlight, R.string.pm_quick_dial, R.string.pm_wifi_toggle, R.string.pm_camera,
		R.string.pm_screen_rec, R.string.pm_power_off, R.string.pm_ath_desc, R.string.work_in_progress,
		R.string.pm_network_mode, R.string.work_in_progress, R.string.pm_airplane, R.string.pm_silent_toggle,
		R.string.pm_lock_immediately, R.string.action_settings
	};
	/**
	 * Both lists hold item ids taken from idArray. Wrapping Arrays.asList in an ArrayList makes
	 * them resizable, so entries can be added or removed at run time. Because the fields are
	 * public and static, every caller shares the same two list instances.
	 */
	public final static List<Integer>
		commonlyHiddenItems = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 6, 102, 106)),
		authNotSupportedItems = new ArrayList<Integer>(Arrays.asList(5, 3, 6, 7, 10, 31, 54,
				71, 72, 900, 910, 920, 930, 940));

	/**
	 * Each of these arrays is indexed like idArray. drawableIdArray holds the standard icons,
	 * drawableMDIdArray the set used when useMDIcons is true, and drawableBevelIdArray the icons
	 * for mode 5. drawableIdColor holds the per-item tint used by mode 2 and by the fallback
	 * branch of getIconWithColor's mode 5.
	 */
	private static final int[]
	drawableDarkIdArray = new int[]
	{
		R.drawable.ic_power_dark, R.drawable.ic_reboot_dark, R.drawable.ic_airplane_dark, R.drawable.ic_screenshot_dark,
		R.drawable.ic_volume_on_dark, R.drawable.ic_data_dark, R.drawable.ic_volume_on_dark, R.drawable.ic_report_dark,
		R.drawable.ic_accessibility_dark, R.drawable.ic_accessibility_dark, R.drawable.ic_battery_dark, R.drawable.ic_screenshot_dark,
		R.drawable.ic_cm_profiles_dark, R.drawable.ic_expand_desktop_dark, R.drawable.ic_unknown_dark, R.drawable.ic_unknown_dark,
		R.drawable.ic_unknown_dark, R.drawable.ic_unknown_dark, R.drawable.ic_unknown_dark, R.drawable.ic_reboot_dark,
		R.drawable.ic_screenshot_dark, R.drawable.ic_data_dark, R.drawable.ic_flashlight_on_dark, R.drawable.ic_call_dark, 
		R.drawable.ic_wifi_dark, R.drawable.ic_camera_dark, R.drawable.ic_screen_rec_dark, R.drawable.ic_power_dark,
		R.drawable.ic_device_locked_dark, R.drawable.ic_wip, R.drawable.ic_network_dark, R.drawable.ic_wip
	},
	drawableIdArray = new int[]
	{
		R.drawable.ic_power, R.drawable.ic_lock_reboot, R.drawable.ic_airplane, R.drawable.ic_screenshot,
		R.drawable.ic_volume_on, R.drawable.ic_data, R.drawable.ic_volume_on, R.drawable.ic_report,
		R.drawable.ic_accessibility, R.drawable.ic_accessibility, R.drawable.ic_battery, R.drawable.ic_screenshot,
		R.drawable.ic_cm_profiles, R.drawable.ic_expand_desktop, R.drawable.ic_settings, R.drawable.ic_device_locked,
		R.drawable.ic_unknown, R.drawable.ic_unknown, R.drawable.ic_unknown, R.drawable.ic_unknown,
		R.drawable.ic_unknown, R.drawable.ic_lock_reboot, R.drawable.ic_screenshot, R.drawable.ic_data,
		R.drawable.ic_flashlight_on, R.drawable.ic_call, R.drawable.ic_wifi, R.drawable.ic_camera,
		R.drawable.ic_screen_rec, R.drawable.ic_power, R.drawable.ic_device_locked, R.drawable.ic_wip, 
		R.drawable.ic_network, R.drawable.ic_wip, R.drawable.ic_airplane, R.drawable.ic_volume_on,
		R.drawable.ic_device_locked, R.drawable.ic_settings
	},
	drawableMDIdArray = new int[]
	{
		R.drawable.ic_power_md, R.drawable.ic_reboot_md, R.drawable.ic_airplane_md, R.drawable.ic_screenshot_md,
		R.drawable.ic_vol_on_md, R.drawable.ic_data_md, R.drawable.ic_vol_on_md, R.drawable.ic_bug_md,
		R.drawable.ic_accessibility_md, R.drawable.ic_accessibility_md, R.drawable.ic_battery_md, R.drawable.ic_screenshot,
		R.drawable.ic_profiles_md, R.drawable.ic_expand_desktop_md, R.drawable.ic_settings_md, R.drawable.ic_lock_md,
		R.drawable.ic_unknown_md, R.drawable.ic_unknown_md, R.drawable.ic_unknown_md, R.drawable.ic_unknown_md,
		R.drawable.ic_unknown_md, R.drawable.ic_reboot_md, R.drawable.ic_screenshot_md, R.drawable.ic_data_md,
		R.drawable.ic_flashlight_on_md, R.drawable.ic_call_md, R.drawable.ic_wifi_on_md, R.drawable.ic_camera_md,
		R.drawable.ic_screen_rec_md, R.drawable.ic_power_md, R.drawable.ic_lock_md, R.drawable.ic_wip,
		R.drawable.ic_data_md, R.drawable.ic_wip, R.drawable.ic_airplane, R.drawable.ic_vol_on_md,
		R.drawable.ic_lock_md, R.drawable.ic_settings_md
	},
	drawableBevelIdArray = new int[]
	{
		R.drawable.ic_power_bevel, R.drawable.ic_lock_reboot_bevel, R.drawable.ic_airplane_bevel, R.drawable.ic_screenshot_bevel,
		R.drawable.ic_volume_on_bevel, R.drawable.ic_data_bevel, R.drawable.ic_volume_on_bevel, R.drawable.ic_wip, 
		R.drawable.ic_wip, R.drawable.ic_wip, R.drawable.ic_wip, R.drawable.ic_screenshot_bevel,
		R.drawable.ic_wip, R.drawable.ic_wip, R.drawable.ic_settings_bevel, R.drawable.ic_device_locked_bevel,
		R.drawable.ic_unknown_bevel, R.drawable.ic_unknown_bevel, R.drawable.ic_unknown_bevel, R.drawable.ic_unknown_bevel,
		R.drawable.ic_unknown_bevel, R.drawable.ic_lock_reboot_bevel, R.drawable.ic_screenshot_bevel, R.drawable.ic_data_bevel,
		R.drawable.ic_flashlight_on_bevel, R.drawable.ic_call_bevel, R.drawable.ic_wifi_bevel, R.drawable.ic_camera_bevel,
		R.drawable.ic_screen_rec_bevel, R.drawable.ic_power_bevel, R.drawable.ic_device_locked_bevel, R.drawable.ic_wip,
		R.drawable.ic_wip, R.drawable.ic_wip, R.drawable.ic_airplane_bevel, R.drawable.ic_volume_on_bevel, 
		R.drawable.ic_device_locked_bevel, R.drawable.ic_settings_bevel
	},
	drawableIdColor = new int[]
	{
		Color.RED, Color.GREEN, Color.BLUE, Color.parseColor("#ffa500"),
		Color.MAGENTA, Color.parseColor("#ffcc00"), Color.MAGENTA, Color.GRAY,
		Color.parseColor("#ffa500"), Color.parseColor("#ffa500"), Color.GREEN, Color.parseColor("#ffa500"),
		Color.CYAN, Color.MAGENTA, Color.GRAY, Color.RED,
		Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY,
		Color.GRAY, Color.GREEN, Color.parseColor("#ffa500"), Color.parseColor("#6f00ff"),
		Color.YELLOW, Color.parseColor("#669900"), Color.CYAN, Color.parseColor("#000077"),
		Color.parseColor("#000077"), Color.RED, Color.RED, Color.GRAY,
		Color.parseColor("#ffcc00"), Color.GRAY, Color.BLUE, Color.GRAY,	
		Color.RED, Color.GRAY
	};

	/**
	 * Read at call time by getThemeColor and by mode 6 of every icon method, so a new value
	 * applies to icons built afterwards, while drawables already returned keep the filter they
	 * were given.
	 */
	public static int customThemeColor = Color.WHITE;
	/**
	 * In getDrawableFromId this picks drawableMDIdArray over drawableIdArray for every mode except
	 * 5, which uses the bevel set whatever this flag says.
	 */
	public static boolean useMDIcons = true;
	
	/**
	 * Slot 6 copies customThemeColor once, when the class is initialised, so it stays white;
	 * getThemeColor reads the live field for index 6 instead of this slot.
	 */
	private static int[] themeColors = {Color.WHITE, Color.GRAY,
			Color.GRAY, Color.parseColor("#64c9ff"),
			Color.parseColor("#5e5e5e"), Color.GRAY,
			customThemeColor, Color.parseColor("#6d6d6d")};
	
	/**
	 * Example: id 54 sits at index 11 of idArray, so the result is drawableIdColor[11], which is
	 * #ffa500.
	 */
	public static int getDrawableIdColor(int id)
	{
		return drawableIdColor[getInternalArrayId(id)];
	}
	
	// mode = 0-7: 0 is white, 1 is gray, 2 is gray, 3 is #64c9ff, 4 is #5e5e5e, 5 is gray,
	// 6 is the custom theme color, 7 is #6d6d6d
	public static int getThemeColor(int i)
	{
		// An index outside 0-7 throws ArrayIndexOutOfBoundsException.
		return i==6 ? customThemeColor: themeColors[i];
	}
	
	/**
	 * Linear scan with no early exit, so if an id appeared twice the last index would win. An id
	 * absent from idArray yields -1, and the caller's array access then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int getInternalArrayId(int id)
	{
		int targetPos = -1;
		for(int i=0; i < idArray.length; i++)
			if(idArray[i] == id)
				targetPos = i;
		return targetPos;
	}
	
	/**
	 * Takes its Resources from App.getContext(); the overload below takes them from the caller
	 * instead.
	 */
	public static String getNameFromId(int id)
	{
		Resources res = App.getContext().getResources();
		return res.getString(nameIdArray[getInternalArrayId(id)]);
	}
	
	public static String getNameFromId(Resources res, int id)
	{
		return res.getString(nameIdArray[getInternalArrayId(id)]);
	}
	
	public static String getNameFromIdWithDesc(int id)
	{
		Resources res = App.getContext().getResources();
		return getNameFromIdWithDesc(res, id);
	}
	
	/**
	 * Ids 201 and 211 use separate description strings instead of their nameIdArray entries. The
	 * five 900-series ids all map to unknown_option and get a digit appended; for example, 920
	 * gives (920/10)%10 = 92%10 = 2, so "<name> 2". Those and the default case call
	 * getNameFromId(id), which reads App.getContext()'s resources, not res.
	 */
	public static String getNameFromIdWithDesc(Resources res, int id)
	{
		String name;
		switch(id)
		{
		case 201:
			name = res.getString(R.string.fake_power_off);
			break;
		case 211:
			name = res.getString(R.string.device_is_locked_desc);
			break;
		case 900:
		case 910:
		case 920:
		case 930:
		case 940:
			// append the tens digit of the id to the name
			name = getNameFromId(id)+" "+(id/10)%10;
			break;
		default:
			name = getNameFromId(id);
			break;
		}
		return name;
	}
	
	// mode = 0-7: 0 is original color, 1 is gray, 2 is per-item colors, 3 is #64c9ff, 4 is #5e5e5e,
	// 5 is bevel icons, 6 is the custom theme color, 7 is #6d6d6d
	public static Drawable getDrawableFromId(Resources res, int id, int mode)
	{
		// The icon set is chosen first: mode 5 forces the bevel icons, and any other mode uses the
		// MD or standard set according to useMDIcons.
		int drawableInt;
		
		if(mode == 5)
			drawableInt = drawableBevelIdArray[getInternalArrayId(id)];
		else if(useMDIcons)
			drawableInt = drawableMDIdArray[getInternalArrayId(id)];
		else
			drawableInt = drawableIdArray[getInternalArrayId(id)];
		
		Drawable icon = res.getDrawable(drawableInt);

		// Each branch calls mutate() before changing the filter, so the change stays on this
		// drawable and is not shared with other drawables loaded from the same resource. A mode
		// outside 0-7 returns the icon with whatever filter it was loaded with.
		switch(mode)
		{
			case 0:
				icon.mutate().clearColorFilter();
				break;
			case 1:
				icon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				break;
			case 2:
				icon.mutate().setColorFilter(drawableIdColor[getInternalArrayId(id)], PorterDuff.Mode.SRC_ATOP);
				break;
			case 3:
				// In mode 3, ids 211, 104 and 4 get separate drawables that are returned with no
				// color filter applied; every other id is tinted #64c9ff.
				if(id==211)// dedicated icon instead of a color filter
				{
					icon.clearColorFilter();
					icon = res.getDrawable(R.drawable.ic_device_locked_existenz);
				}
				else if(id==104 || id==4)// dedicated icon instead of a color filter
				{
					icon.clearColorFilter();
					icon = res.getDrawable(R.drawable.ic_screenshot_existenz);
				}
				else
					icon.mutate().setColorFilter(Color.parseColor("#64c9ff"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 4:
				icon.mutate().setColorFilter(Color.parseColor("#5e5e5e"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 5:
				icon.mutate().clearColorFilter();
				break;
			case 6:
				icon.mutate().setColorFilter(customThemeColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case 7:
				icon.mutate().setColorFilter(Color.parseColor("#6d6d6d"), PorterDuff.Mode.SRC_ATOP);
				break;
		}
		return icon;
	}
	
	// mode = 0-7: 0 is original color, 1 is gray, 2 is per-item colors, 3 is #64c9ff, 4 is #5e5e5e,
	// 5 is bevel icons, 6 is the custom theme color, 7 is #6d6d6d
	public static ArrayList<Drawable> getRebootDrawables(Resources res, int mode)
	{
		// Eight entries in the same order as getRebootStrings: reboot, soft reboot, recovery,
		// bootloader, flash mode, system 1, system 2 and power off. Flash mode reuses the
		// bootloader icon, and both system entries reuse the reboot icon.
		ArrayList<Drawable> temp = new ArrayList<Drawable>();
		if(mode == 5)
		{
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_soft_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_recovery_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bootloader_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bootloader_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bevel));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bevel));
			temp.add(res.getDrawable(R.drawable.ic_power_bevel));
		}
		else
		{
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_soft));
			temp.add(res.getDrawable(R.drawable.ic_lock_recovery));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bootloader));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot_bootloader));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot));
			temp.add(res.getDrawable(R.drawable.ic_lock_reboot));
			temp.add(res.getDrawable(R.drawable.ic_power));
		}
			

		switch(mode)
		{
			case 0:
				for(Drawable icon: temp)
					icon.mutate().clearColorFilter();
				break;
			case 1:
				for(Drawable icon: temp)
					icon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				break;
			case 2:
				// Mode 2 colors by list position rather than through drawableIdColor, so these
				// indices depend on the order of the adds above.
				temp.get(0).mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
				temp.get(1).mutate().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_ATOP);
				temp.get(2).mutate().setColorFilter(Color.MAGENTA, PorterDuff.Mode.SRC_ATOP);
				temp.get(3).mutate().setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.SRC_ATOP);
				temp.get(4).mutate().setColorFilter(Color.parseColor("#ffa500"), PorterDuff.Mode.SRC_ATOP);
				temp.get(5).mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
				temp.get(6).mutate().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
				temp.get(7).mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				break;
			case 3:
				for(Drawable icon: temp)
					icon.mutate().setColorFilter(Color.parseColor("#64c9ff"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 4:
				for(Drawable icon: temp)
					icon.mutate().setColorFilter(Color.parseColor("#5e5e5e"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 5:
				for(Drawable icon: temp)
					icon.mutate().clearColorFilter();
				break;
			case 6:
				for(Drawable icon: temp)
					icon.mutate().setColorFilter(customThemeColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case 7:
				for(Drawable icon: temp)
					icon.mutate().setColorFilter(Color.parseColor("#6d6d6d"), PorterDuff.Mode.SRC_ATOP);
				break;
		}
		return temp;
	}
	
	public static ArrayList<String> getRebootStrings(Resources res)
	{
		// The order matches getRebootDrawables entry for entry, so a caller can pair each label
		// with its icon by position.
		final int[] ids = {R.string.pm_reboot, R.string.pm_reboot_soft, R.string.pm_recovery,
				R.string.pm_bootloader, R.string.pm_flashmode, R.string.pm_system1, R.string.pm_system2, R.string.pm_power_off};
		ArrayList<String> temp = new ArrayList<String>();
		for(int i : ids)
			temp.add(res.getString(i));
		return temp;
	}
		
	public static String[] getRebootConfirmStrings(Resources res)
	{
		// Only five confirmations (reboot, recovery, bootloader, flash mode, power off), with no
		// separate entries for soft reboot or the two system targets, so positions here differ
		// from getRebootStrings.
		String[] temp = {res.getString(R.string.reboot_confirm), res.getString(R.string.reboot_confirm_recovery),
				res.getString(R.string.reboot_confirm_bootloader), res.getString(R.string.reboot_confirm_flashmode),
				res.getString(R.string.reboot_confirm_power_off)};
		return temp;
	}
	
	// mode = 0-7: 0 is original color, 1 is gray, 2 is per-item colors, 3 is #64c9ff, 4 is #5e5e5e,
	// 5 is bevel icons where available, 6 is the custom theme color, 7 is #6d6d6d
	public static Drawable getIconWithColor(Resources res, int mode, int r, int id)
	{
		// r is the drawable resource to load; id is only used to pick the per-item color from
		// drawableIdColor in modes 2 and 5.
		Drawable icon = res.getDrawable(r);

		switch(mode)
		{
			case 0:
				icon.mutate().clearColorFilter();
				break;
			case 1:
				icon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
				break;
			case 2:
				icon.mutate().setColorFilter(drawableIdColor[getInternalArrayId(id)], PorterDuff.Mode.SRC_ATOP);
				break;
			case 3:
				icon.mutate().setColorFilter(Color.parseColor("#64c9ff"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 4:
				icon.mutate().setColorFilter(Color.parseColor("#5e5e5e"), PorterDuff.Mode.SRC_ATOP);
				break;
			case 5:
				// Mode 5 swaps three known resources for their bevel versions, which are returned
				// unfiltered. Any other resource falls back to the per-item tint of id, exactly as
				// in mode 2.
				if(r == R.drawable.ic_airplane_off)
					icon = res.getDrawable(R.drawable.ic_airplane_off_bevel);
				else if(r == R.drawable.ic_data)
					icon = res.getDrawable(R.drawable.ic_data_bevel);
				else if(r == R.drawable.ic_volume_off)
					icon = res.getDrawable(R.drawable.ic_volume_off_bevel);
				else
					icon.mutate().setColorFilter(drawableIdColor[getInternalArrayId(id)], PorterDuff.Mode.SRC_ATOP);
				break;
			case 6:
				icon.mutate().setColorFilter(customThemeColor, PorterDuff.Mode.SRC_ATOP);
				break;
			case 7:
				icon.mutate().setColorFilter(Color.parseColor("#6d6d6d"), PorterDuff.Mode.SRC_ATOP);
				break;
		}
		return icon;
		
	}
	
	public static Drawable[] getTriStateIcons(Resources res, int id, int color)
	{
		Drawable[] drawables;
		// Here color is a mode number 0-7 passed on to getIconWithColor, not a color value. Only
		// id 306 has real icons, in the order 2G, 3G, 4G; any other id gets three untinted ic_wip
		// drawables.
		switch(id)
		{
			case 306:
				drawables = new Drawable[]{getIconWithColor(res, color, R.drawable.ic_network_2g, 306),
						getIconWithColor(res, color, R.drawable.ic_network_3g, 306),
						getIconWithColor(res, color, R.drawable.ic_network_4g, 306)};
				break;
			default:
				drawables = new Drawable[]{res.getDrawable(R.drawable.ic_wip), res.getDrawable(R.drawable.ic_wip),
						res.getDrawable(R.drawable.ic_wip)};
				break;
		}
		return drawables;
	}
	
	public static List<Drawable> getAllNetworkTriStateIcons(Resources res, int color)
	{
		// Arrays.asList returns a fixed-size list whose add throws UnsupportedOperationException,
		// so it is copied into an ArrayList first. Inserting at index 0 gives the order off, 2G,
		// 3G, 4G.
		List<Drawable> temp = new ArrayList<Drawable>(Arrays.asList(getTriStateIcons(res, 306, color)));
		temp.add(0, getIconWithColor(res, color, R.drawable.ic_network_off, 306));
		return temp;
	}

	/**
	 * Labels are looked up by array position. They are fixed English text rather than string
	 * resources, so they are not localised like the other names here.
	 */
	public final static String[] NETWORK_MODE_NAMES =
		{
		"GSM/WCDMA (WCDMA preferred)", "GSM only", "WCDMA only",
		"GSM/WCDMA (auto)", "CDMA and EvDo (auto)",
		"CDMA only", "EvDo only", "GSM/WCDMA, CDMA, and EvDo (auto)",
		"LTE, CDMA and EvDo", "LTE, GSM/WCDMA", "LTE, CDMA, EvDo, GSM/WCDMA",
		"LTE Only", "LTE/WCDMA",
		"TD-SCDMA only", "TD-SCDMA and WCDMA", "TD-SCDMA and LTE",
		"TD-SCDMA and GSM", "TD-SCDMA, GSM and LTE", 
		"TD-SCDMA, GSM/WCDMA", "TD-SCDMA, WCDMA and LTE",
		"TD-SCDMA, GSM/WCDMA and LTE",
		"TD-SCDMA, EvDo, CDMA, GSM/WCDMA", "TD-SCDMA/LTE/GSM/WCDMA, CDMA, and EvDo"
		};
}
