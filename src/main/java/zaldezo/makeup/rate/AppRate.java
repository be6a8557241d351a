/*
 * The "app_rate" preferences hold the install date, launch count, remind date and answered flag.
 * monitor updates the first two on each call. The fluent setters keep the thresholds on the shared
 * instance. showRateDialogIfMeetsConditions compares the stored values with those thresholds and
 * shows the dialog. The dialog's buttons then write either the answered flag or the remind date.
 * with must run before the static check, which reads singleton directly.
 */
package zaldezo.makeup.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import zaldezo.makeup.R;

/**
 * Asks for a rating once the app has been launched and installed long enough, until the user
 * rates it or says no; 'later' asks again after the remind interval.
 */
public class AppRate {

    private static final String PREF_ANSWERED = "answered";
    private static final String PREF_INSTALL_DATE = "install_date";
    private static final String PREF_LAUNCH_TIMES = "launch_times";
    private static final String PREF_REMIND_DATE = "remind_date";
    /**
     * Milliseconds in one day, used to turn stored times into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static AppRate singleton;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Unset thresholds are 0, so their conditions pass as soon as the clock is not behind the
     * stored time.
     */
    private int installDays, launchTimes, remindInterval;
    private boolean showLaterButton, debug;
    private OnClickButtonListener listener;

    private AppRate(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_rate", Context.MODE_PRIVATE);
    }

    public static AppRate with(Context context) {
        // A different application context gets a fresh instance, whose thresholds and flags start
        // again at their defaults; the stored preferences are kept.
        if (singleton == null || singleton.context != context.getApplicationContext()) {
            singleton = new AppRate(context.getApplicationContext());
        }
        return singleton;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    public AppRate setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /** Records the install date on the first launch and counts every launch. */
    public void monitor() {
        SharedPreferences.Editor editor = preferences.edit();
        // A stored 0 means no date yet, so only the first call records one; later calls leave it
        // alone.
        if (preferences.getLong(PREF_INSTALL_DATE, 0) == 0) {
            editor.putLong(PREF_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(PREF_LAUNCH_TIMES, preferences.getInt(PREF_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        // Debug skips every condition, even after the user has answered.
        boolean show = singleton.debug || singleton.meetsConditions();
        if (show) {
            singleton.showRateDialog(activity);
        }
        return show;
    }

    private boolean meetsConditions() {
        return !preferences.getBoolean(PREF_ANSWERED, false)
                && preferences.getInt(PREF_LAUNCH_TIMES, 0) >= launchTimes
                && daysSince(PREF_INSTALL_DATE) >= installDays
                && daysSince(PREF_REMIND_DATE) >= remindInterval;
    }

    private long daysSince(String key) {
        // Integer division rounds down, so 47 hours gives 1 day. A missing key reads as 0, so an
        // unset remind date counts days since 1970 and always passes.
        return (System.currentTimeMillis() - preferences.getLong(key, 0)) / DAY;
    }

    private void showRateDialog(final Activity activity) {
        // One listener serves all buttons; which is the DialogInterface button id.
        DialogInterface.OnClickListener onClick = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            // "Later" only stores the time, so the prompt returns after remindInterval days.
            // "Rate" and "No" both set answered, which stops the prompt unless debug is on.
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                preferences.edit().putLong(PREF_REMIND_DATE, System.currentTimeMillis()).apply();
            } else {
                preferences.edit().putBoolean(PREF_ANSWERED, true).apply();
            }
            if (listener != null) {
                listener.onClickButton(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, onClick)
                .setNegativeButton(R.string.rate_dialog_no, onClick);
        // Without this, the dialog offers only rate and no.
        if (showLaterButton) {
            builder.setNeutralButton(R.string.rate_dialog_later, onClick);
        }
        builder.show();
    }
}
