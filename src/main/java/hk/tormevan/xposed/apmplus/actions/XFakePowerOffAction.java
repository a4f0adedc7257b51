/*
 * Imitates a shutdown from a menu item. A confirm dialog leads to a progress dialog, and from that
 * tap a chain of Handler-delayed runnables turns off or sleeps the screen, vibrates, broadcasts a
 * fake power off intent, silences the ringer, turns off notification lights and can start a
 * looping siren. Most settings come from xPref keys prefixed with the item id, for example
 * "201_pref_fpo_time", read either at construction or when each runnable runs. The context,
 * labels, timing values and the MediaPlayer are static, so the newest instance's values govern all
 * instances, and pressing any instance while the siren plays stops it.
 */
package hk.tormevan.xposed.apmplus.actions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XposedHelpers;

import hk.tormevan.xposed.apmplus.R;
import hk.tormevan.xposed.apmplus.XMain;
import hk.tormevan.xposed.apmplus.XSOD;

import java.io.DataOutputStream;
import java.io.IOException;

public class XFakePowerOffAction extends XSinglePressAction {

    /**
     * Static: every constructor call overwrites it, and the delayed runnables use whichever
     * context was stored last.
     */
    private static Context mContext;
    private static Context mModContext;
    private Drawable mPowerOffIcon;
    private static String mPowerOffLabel;
    private static String mShutdownConfirmMsg;
    private static String mShutdownProgressMsg;
    /**
     * Delay in seconds from the OK tap to the fake power off point; every runnable delay in
     * showProgressDialog is derived from it.
     */
    private static int mfpoTime;
    private ProgressDialog mProgressDialog;
    /**
     * Music stream volume saved just before the siren raises it to maximum; null until a siren has
     * started once.
     */
    private static Integer origVolume;
    private Resources mRes;
    /**
     * Screen-off timeout in milliseconds to restore after the temporary 1000 ms value; -1 when the
     * preference is absent.
     */
    private int mOrigTimeOut;
    /**
     * True only when mOrigTimeOut is at least 15000, so a missing value (-1) or a shorter timeout
     * turns the timeout step off entirely.
     */
    private boolean mOrigTimeOutAvailable;
    /**
     * Static, so a siren started by one instance is seen, and stopped, by doOnPress on any
     * instance.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Milliseconds added to the vibration delay; a negative value moves the vibration earlier.
     */
    private static int mVibDiffTime;

    public XFakePowerOffAction(Context context, Context modContext, Drawable icon) {
        super(context, modContext);
        mContext = context;
        mModContext = modContext;
        mRes = mContext.getResources();
        // getIdentifier returns 0 when the framework has no such string, which selects the English
        // fallback text instead.
        int id = mRes.getIdentifier("power_off", "string", "android");
        mPowerOffLabel = id == 0 ? "Power off" : mRes.getString(id);
        mPowerOffIcon = icon;
        int id2 = mRes.getIdentifier("shutdown_confirm", "string", "android");
        mShutdownConfirmMsg = id2 == 0 ? "Your phone will shut down." : mRes
                .getString(id2);
        int id3 = mRes.getIdentifier("shutdown_progress", "string", "android");
        mShutdownProgressMsg = id3 == 0 ? "Shutting down..." : mRes
                .getString(id3);
        // getItemId() is 201, so this reads "201_pref_fpo_time", defaulting to 10 seconds.
        mfpoTime = xPref.getInt(getItemId() + "_pref_fpo_time", 10);
        XMain.logValue("xfpo", "mfpoTime", mfpoTime);
        mOrigTimeOut = xPref.getInt("pref_orig_timeout", -1);
        mOrigTimeOutAvailable = mOrigTimeOut >= 15000;
        mVibDiffTime = xPref.getInt("pref_fpo_vib_diff_time", 0);
    }

    /**
     * The id 201 also prefixes most preference keys read by this class.
     */
    @Override
    public int getItemId() {
        return 201;
    }

    @Override
    protected void setupIcon(ImageView iconView) {
        iconView.setImageDrawable(mPowerOffIcon);
    }

    @Override
    protected void setupLabel(TextView labelView) {
        labelView.setText(mPowerOffLabel);
    }

    @Override
    protected void doOnPress() {
        // A press while the siren plays works as its off switch. It stops and releases the player,
        // clears the static field so a later sequence may start a new siren, and restores the
        // saved music volume instead of showing the dialog again.
        if (mMediaPlayer != null) {
            XMain.log("xfpo", "release player & reset vol to" + origVolume);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            AudioManager am = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (origVolume != null)
                am.setStreamVolume(AudioManager.STREAM_MUSIC,
                        origVolume.intValue(), 0);
        } else
            showConfirmDialog();
    }

    private void showConfirmDialog() {
        // Cancel does nothing; only OK starts the sequence, so every timer in showProgressDialog
        // counts from that tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mPowerOffLabel)
                .setMessage(mShutdownConfirmMsg)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        dialog.show();
    }

    private void showProgressDialog() {
        // Stored in a field so the delayed runnable can dismiss it later.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(mPowerOffLabel);
        mProgressDialog.setMessage(mShutdownProgressMsg);
        mProgressDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        // Outside touches do not close it, so it normally stays up until the runnable at
        // mfpoTime*1000+3500 dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // The Handler binds to the current thread's Looper (the UI thread, as this runs from a
        // dialog click), and every step below is posted to it with a delay counted from now. With
        // mfpoTime 10 and zero offsets, the order is timeout to 1000 ms at 8000, vibration at
        // 9500, power key or sleep at 10000, broadcast and muting at 11000, dismissal at 13500,
        // timeout restore at 15000 and siren stop at 180000.
        Handler handler = new Handler();
        // Read once here: 0 shortens the system screen-off timeout, 1 sends a key event through a
        // root shell, 2 does the same plus broadcasts, minimum brightness and a framebuffer blank
        // toggle, and 3 calls PowerManager.goToSleep.
        final int screenOffStrategy = xPref.getInt(getItemId()
                + "_pref_fpo_scr_off_strategy", 0);
        // The timeout is changed only when the original value is known, so it can be put back;
        // otherwise it is left alone. The first runnable fires at mfpoTime*1000-2000 (8000 ms by
        // default); if that delay is negative, for example -1000 with mfpoTime 1, Handler treats
        // it as zero and runs it at once.
        if (mOrigTimeOutAvailable) {
            // set 1000 about 2 seconds before the fake power off
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // change timeout to 1 sec
                    if (xPref.getBoolean(getItemId() + "_pref_fpo_screen_off",
                            true)) {
                        // Writing 1000 to SCREEN_OFF_TIMEOUT lets the screen turn itself off about
                        // a second after the last activity, close to the fake power off point.
                        if (screenOffStrategy == 0) {
                            boolean success = Settings.System.putInt(
                                    mContext.getContentResolver(),
                                    Settings.System.SCREEN_OFF_TIMEOUT, 1000);
                            if (success) {
                                XMain.log("xfpo", "successfully set timeout to 1000");
                            } else {
                                XMain.log("xfpo", "failed to set timeout");
                            }
                        }
                    }
                }
            }, mfpoTime * 1000 - 2000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset timeout to orig value
                    if (xPref.getBoolean(getItemId() + "_pref_fpo_screen_off",
                            true)) {
                        if (screenOffStrategy == 0) {
                            // Runs at mfpoTime*1000+5000, 15000 ms by default, after every other
                            // step except the siren stop. It restores the value read at
                            // construction, not the one current at press time.
                            boolean success = Settings.System.putInt(
                                    mContext.getContentResolver(),
                                    Settings.System.SCREEN_OFF_TIMEOUT,
                                    mOrigTimeOut);
                            if (success) {
                                XMain.log("xfpo", "successfully reset timeout to" + mOrigTimeOut);
                            } else {
                                XMain.log("xfpo", "failed to reset timeout");
                            }
                        }
                    }
                }
            }, mfpoTime * 1000 + 5000); // delayed 5 secs after the fake power off
        } else {
            XMain.log("xfpo", "original time out NOT available, don't mess with it");
        }

        // Milliseconds to send the key early: the key runnable fires at mfpoTime*1000 minus this,
        // e.g. 10000 - 0 = 10000 by default.
        final int mSimPowerBtnTime = xPref.getInt(getItemId()
                + "_pref_fpo_sim_power_btn_time", 0);
        if (screenOffStrategy == 1 || screenOffStrategy == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // scr off only if allow
                    if (xPref.getBoolean(getItemId()
                            + "_pref_fpo_screen_off", true)) {
                        if (screenOffStrategy == 1 || screenOffStrategy == 2) {
                            // by pwr key
                            try {
                                // Each step starts its own su process and writes its command to
                                // that process's stdin. An IOException, for example when su cannot
                                // be started, is only logged, and the steps after it still run.
                                Process p = Runtime.getRuntime().exec("su");
                                DataOutputStream os = new DataOutputStream(p.getOutputStream());
                                os.writeBytes("input keyevent 26\n");
                                // Closing stdin sends the command and lets the shell exit.
                                os.close();
                            } catch (IOException e) {
                                XMain.log("xfpo", e);
                            }
                        }
                        if (screenOffStrategy == 2) {
                            // Two broadcasts are sent: a plain one, then a sticky one with
                            // isPresent=true, so receivers registered later still get the last
                            // value.
                            Intent intent = new Intent();
                            intent.setAction("hk.tormevan.xposed.apmplus.FakePowerOffBroadcast");
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            mContext.sendBroadcast(intent);
                            Intent intent2 = new Intent(
                                    "hk.tormevan.xposed.apmplus.FakePowerOffBroadcastSticky");
                            intent2.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent2.putExtra("isPresent", true);
                            mContext.sendStickyBroadcast(intent2);
                            Settings.System.putInt(mContext.getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS, 1);
                            // flicker the framebuffer blank state
                            try {
                                Process p = Runtime.getRuntime().exec("su");
                                DataOutputStream os = new DataOutputStream(p
                                        .getOutputStream());
                                os.writeBytes("echo 0 > /sys/class/graphics/fb0/blank\necho 1 > /sys/class/graphics/fb0/blank\n");
                                os.close();
                            } catch (IOException e) {
                                XMain.log("xfpo", e);
                            }
                        }
                    }
                }
            }, mfpoTime * 1000 - mSimPowerBtnTime);
        }
        // Strategy 3 sleeps the device exactly at mfpoTime*1000. goToSleep(long) is not part of
        // the public SDK, so it is called by reflection through XposedHelpers. Unlike strategies 1
        // and 2, it does not check the screen-off preference.
        if (screenOffStrategy == 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PowerManager pm = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
                    XposedHelpers.callMethod(pm, "goToSleep",
                            SystemClock.uptimeMillis());
                }
            }, mfpoTime * 1000);
        }
        // The 500 ms vibration starts at mfpoTime*1000 - 500 + mVibDiffTime, so with no offset it
        // ends exactly at the fake power off point (9500 to 10000 ms by default).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XMain.log("xfpo", "xdd");
                // vibrate if allow
                if (xPref.getBoolean(getItemId() + "_pref_fpo_vibrate", true)) {
                    Vibrator v = (Vibrator) mContext
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                    XMain.log("xfpo", "Device vibrated");
                }
            }
        }, mfpoTime * 1000 - 500 + mVibDiffTime);
        // At mfpoTime*1000+1000, 11000 ms by default and one second after the screen-off point,
        // the intent is broadcast and each side effect enabled in the preferences is applied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("hk.tormevan.xposed.apmplus.intent.FAKE_POWER_OFF");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(intent);
                // mute the phone if allow
                if (xPref.getBoolean(getItemId() + "_pref_fpo_set_silent", true)) {
                    AudioManager am = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    XMain.log("xfpo", "Set device to silent");
                }
                // turn off lights (mainly notif LED) if allow
                if (xPref
                        .getBoolean(getItemId() + "_pref_fpo_disable_led", true)) {
                    // Clears the notification light setting. On devices whose lowercased
                    // Build.MANUFACTURER starts with the tested prefix, a second vendor-specific
                    // key is cleared too. Each result is only logged.
                    boolean success = Settings.System.putInt(
                            mContext.getContentResolver(),
                            "notification_light_pulse", 0);
                    if(Build.MANUFACTURER.toLowerCase().startsWith("lg")){
                        XMain.log("xfpo", "is lg phone");
                        boolean success2 = Settings.System.putInt(
                                mContext.getContentResolver(),
                                "lge_notification_light_pulse", 0);
                        if(success2){
                            XMain.log("xfpo", "successfully turn off LED notif for LG device");
                        }else{
                            XMain.log("xfpo", "failed to turn off LED notif for LG device");
                        }
                    }
                    if (success) {
                        XMain.log("xfpo", "successfully turn off LED notif");
                    } else {
                        XMain.log("xfpo", "failed to turn off LED notif");
                    }
                }
                // Unlike most settings here, this key has no item id prefix and defaults to false.
                if (xPref.getBoolean("pref_fpo_put_into_sod", false)) {
                    XMain.log("xfpo", "setting SOD flag to true");
                    XSOD.isInSOD = true;

                    XMain.log("xfpo", "preventing screen on");
                    XSOD.preventScreenOn();
                }

                // play a siren
                if (xPref.getBoolean("pref_fpo_siren", false)
                        && mMediaPlayer == null) {
                    // save orig vol
                    AudioManager am = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    // The volume is saved before being raised, so doOnPress or the three-minute
                    // runnable can restore it. The mMediaPlayer == null check above keeps a second
                    // sequence from overwriting the saved value with the already raised one.
                    origVolume = am
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    XMain.log("xfpo", "orig vol = " + origVolume);
                    XMain.log("xfpo", "setting vol to max");
                    am.setStreamVolume(AudioManager.STREAM_MUSIC,
                            am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                            0);
                    XMain.log("xfpo", "playing siren");
                    // The siren is a resource of this module, so it must be loaded through
                    // mModContext, not the host's context.
                    mMediaPlayer = MediaPlayer.create(mModContext, R.raw.siren);
                    // Looping means the siren keeps playing until doOnPress or the runnable at
                    // three minutes stops it.
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.start();
                }
            }
        }, mfpoTime * 1000 + 1000);
        // Dismissal comes 2.5 s after the broadcast step, at mfpoTime*1000+3500.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss the progress dialog
                mProgressDialog.dismiss();
            }
        }, mfpoTime * 1000 + 3500);
        // A fixed 180000 ms after the OK tap, whatever mfpoTime is. If the siren was already
        // stopped by pressing the item again, mMediaPlayer is null and nothing happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop siren and reset vol
                if (mMediaPlayer != null) {
                    XMain.log("xfpo", "release player & reset vol to" + origVolume);
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    AudioManager am = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (origVolume != null)
                        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                                origVolume.intValue(), 0);
                }
            }
        }, 3 * 60 * 1000);
    }
}
