/*
 * Replaces drawables of the "android" package system-wide so the icons shown in the power,
 * airplane, data and volume dialogs come from this module, tinted by the icon color preference.
 * init reloads the preferences, builds module resources against resparam.res and reads colorMode
 * once. Every loader captures that colorMode, so a later preference change reaches the icons only
 * when init runs again. Most entries read the target resource name from a numbered preference key
 * and register nothing when no name is stored. Each entry up to ic_audio_vol_am sits in its own
 * try, so one failure leaves the others registered. The two volume-dialog icons at the end are
 * chosen from static arrays indexed by colorMode.
 */
package hk.tormevan.xposed.apmplus;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.drawable.Drawable;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import hk.tormevan.xposed.apmplus.helpers.MyConst;

public class XModRes {
	/**
	 * Indexed directly by colorMode in the volume-dialog replacements at the end of init, so it
	 * needs one entry per color mode: six here, valid indexes 0 to 5. The last entry repeats the
	 * first drawable.
	 */
	private static int[] volumeOffIconSet = { R.drawable.ic_volume_off,
			R.drawable.ic_volume_off_dark, R.drawable.ic_volume_off_color,
			R.drawable.ic_volume_off_existenz, R.drawable.ic_volume_off_bevel,
			R.drawable.ic_volume_off };
	/**
	 * Parallel to volumeOffIconSet and indexed by the same colorMode, so it must keep the same
	 * length; its fifth and sixth entries reuse ic_vibrate and ic_volume_off.
	 */
	private static int[] vibrateIconSet = { R.drawable.ic_vibrate,
			R.drawable.ic_vibrate_gray, R.drawable.ic_vibrate_color,
			R.drawable.ic_vibrate_existenz, R.drawable.ic_vibrate,
			R.drawable.ic_volume_off };

	/**
	 * Both log overloads tag the output with "XModRes" and hand it to XMain.log.
	 */
	private static void log(String message) {
		XMain.log("XModRes", message);
	}

	private static void log(Throwable t) {
		XMain.log("XModRes", t);
	}

	/**
	 * Registers every replacement in one pass. The outer catch handles only failures outside the
	 * per-entry try blocks, such as a non-numeric color preference or a colorMode out of range for
	 * the icon arrays.
	 */
	public static void init(XC_InitPackageResources.InitPackageResourcesParam resparam,
			XSharedPreferences xPref) {

		try {
			log("Replacing system resources");
			// Reloads first so the keys read below come from the stored preference file rather
			// than values cached when xPref was created.
			xPref.reload();

			// Module resources are created against resparam.res so that modRes.fwd and the loaders
			// can resolve this module's drawable ids.
			final XModuleResources modRes = XModuleResources.createInstance(
					XMain.MODULE_PATH, resparam.res);

			log("Icon color mode = " + xPref.getString("pref_icon_color", "0"));
			// Integer.valueOf throws NumberFormatException on a non-numeric value; that lands in
			// the outer catch and no replacement is registered at all. A stored "2", for example,
			// gives colorMode 2, which is used both by MyConst and as an array index.
			final int colorMode = Integer.valueOf(xPref.getString(
					"pref_icon_color", "0"));

			// power off dialogue
			try {
				// Has a default resource name, so this replacement is registered even when
				// "1_dResName" was never stored.
				XResources.setSystemWideReplacement(
						"android",
						"drawable",
						xPref.getString("1_dResName", "ic_lock_power_off"),
						new XResources.DrawableLoader() {
							@Override
							public Drawable newDrawable(XResources res, int id)
									throws Throwable {
								// Runs when the system loads the replaced drawable, not during
								// init, and passes the module resources, entry number 1 and the
								// captured colorMode.
								return MyConst.getDrawableFromId(modRes, 1,
										colorMode);
							}
						});
			} catch (Exception e) {
				log(e);
			}

			// airplane mode dialog on
			try {
				// Keys ending in _edResName and _ddResName hold the names for the two variants,
				// labelled on and off here. The number before the underscore matches the number
				// handed to MyConst, here 3.
				XResources.setSystemWideReplacement(
						"android",
						"drawable",
						xPref.getString("3_edResName",
								"ic_lock_airplane_mode"),
						new XResources.DrawableLoader() {
							@Override
							public Drawable newDrawable(XResources res, int id)
									throws Throwable {
								return MyConst.getDrawableFromId(modRes, 3,
										colorMode);
							}
						});
			} catch (Exception e) {
				log(e);
			}

			// airplane mode dialog off
			try {
				XResources.setSystemWideReplacement(
						"android",
						"drawable",
						xPref.getString("3_ddResName",
								"ic_lock_airplane_mode_off"),
						new XResources.DrawableLoader() {
							@Override
							public Drawable newDrawable(XResources res, int id)
									throws Throwable {
								// This variant names an explicit module drawable and tints it
								// through getIconWithColor instead of resolving it by entry
								// number.
								return MyConst.getIconWithColor(modRes,
										colorMode, R.drawable.ic_airplane_off, 3);
							}
						});
			} catch (Exception e) {
				log(e);
			}

			// reboot dialogue
			try {
				// A null default means no replacement unless a resource name was stored under this
				// key. The same pattern repeats for every remaining numbered key in this method.
				String rebootResName = xPref.getString("2_dResName", null);
				if (rebootResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							rebootResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getDrawableFromId(modRes, 2,
											colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// screenshot
			try {
				String screenshotResName = xPref.getString("4_dResName", null);
				if (screenshotResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							screenshotResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
										return MyConst.getDrawableFromId(modRes, 4,
												colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// data enabled
			try {
				String dataEnabledResName = xPref.getString("6_edResName", null);
				if (dataEnabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							dataEnabledResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getDrawableFromId(modRes, 6,
											colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// data disabled
			try {
				String dataDisabledResName = xPref.getString("6_ddResName",
						null);
				if (dataDisabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							dataDisabledResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
										return MyConst.getIconWithColor(modRes,
												colorMode, R.drawable.ic_data, 6);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// vol enabled
			try {
				String volEnabledResName = xPref
						.getString("7_edResName", null);
				if (volEnabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							volEnabledResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getDrawableFromId(modRes, 7,
											colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// vol disabled
			try {
				String volDisabledResName = xPref.getString("7_ddResName",
						null);
				if (volDisabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							volDisabledResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
										return MyConst
												.getIconWithColor(
														modRes,
														colorMode,
														R.drawable.ic_volume_off, 7);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// bug report
			try {
				String bugReportResName = xPref.getString("8_dResName", null);
				if (bugReportResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							bugReportResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getIconWithColor(modRes,
											colorMode, R.drawable.ic_report, 8);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// Accessibility
			try {
				String accessibilityResName = xPref.getString("9_dResName",
						null);
				if (accessibilityResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							accessibilityResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getIconWithColor(modRes,
											colorMode,
											R.drawable.ic_accessibility, 9);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// longLife enabled
			try {
				String longLifeEnabledResName = xPref.getString(
						"31_edResName", null);
				if (longLifeEnabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							longLifeEnabledResName, new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getDrawableFromId(modRes,
											31, colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// longLife disabled
			try {
				String longLifeDisabledResName = xPref.getString(
						"31_ddResName", null);
				if (longLifeDisabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							longLifeDisabledResName,
							new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {

									// Uses entry 31, the same as the enabled loader, so both
									// resource names resolve through an identical
									// getDrawableFromId call.
									return MyConst.getDrawableFromId(modRes,
											31, colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// profile
			try {
				// The target name is fixed rather than read from preferences, so this replacement
				// is always attempted; entry number 71 is paired with the module's ic_cm_profiles
				// drawable.
				XResources.setSystemWideReplacement("android", "drawable",
						"ic_lock_profile", new XResources.DrawableLoader() {
							@Override
							public Drawable newDrawable(XResources res, int id)
									throws Throwable {
								return MyConst.getIconWithColor(modRes,
										colorMode, R.drawable.ic_cm_profiles,
										71);
							}
						});
			} catch (Exception e) {
				log(e);
			}

			// expandedDesktop enabled
			try {
				String expandedDesktopEnabledResName = xPref.getString(
						"72_edResName", null);
				if (expandedDesktopEnabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							expandedDesktopEnabledResName,
							new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									return MyConst.getIconWithColor(modRes,
											colorMode, R.drawable.ic_expand_desktop_on,
											72);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			// expandedDesktop disabled
			try {
				String expandedDesktopDisabledResName = xPref.getString(
						"72_ddResName", null);
				if (expandedDesktopDisabledResName != null) {
					XResources.setSystemWideReplacement("android", "drawable",
							expandedDesktopDisabledResName,
							new XResources.DrawableLoader() {
								@Override
								public Drawable newDrawable(XResources res,
										int id) throws Throwable {
									// This variant resolves by entry number 72, while the enabled
									// one passes an explicit drawable.
									return MyConst.getDrawableFromId(modRes,
											72, colorMode);
								}
							});
				}
			} catch (Exception e) {
				log(e);
			}

			try {
				// Also a fixed name with no preference lookup; entry 5 has no preference key
				// anywhere in this method.
				XResources.setSystemWideReplacement("android", "drawable",
						"ic_audio_vol_am", new XResources.DrawableLoader() {
							@Override
							public Drawable newDrawable(XResources res, int id)
									throws Throwable {
								return MyConst.getDrawableFromId(modRes, 5,
										colorMode);
							}
						});
			} catch (Exception e) {
				log(e);
			}

			// replace the icon in volume adjustment dialog with color
			// appropriate id's
			XResources.setSystemWideReplacement("android", "drawable",
					"ic_audio_vol_mute_am",
					modRes.fwd(volumeOffIconSet[colorMode]));
			// Neither this nor the mute replacement above has its own try. A colorMode outside 0
			// to 5 throws in the first array lookup, the outer catch logs it, this vibrate
			// replacement is skipped, and everything registered earlier stays in place. fwd
			// forwards the module drawable id so the system loads it from this module's resources.
			XResources.setSystemWideReplacement("android", "drawable",
					"ic_audio_ring_notif_vibrate_am",
					modRes.fwd(vibrateIconSet[colorMode]));
		} catch (Exception e) {
			log(e);
		}
	}
}
