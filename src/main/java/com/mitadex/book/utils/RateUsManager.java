/*
 * Decides when to show the rate dialog and shows it. The singleton reads three thresholds from
 * PreferenceStore when it is constructed. recordLaunch stores the install time on the first launch
 * and increments the launch counter on every launch. shouldShow requires the agree flag and all
 * three thresholds to be met. showIfNeeded reads the static instance directly, so getInstance must
 * have run first.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.mitadex.book.fragment.RateUsFragment;

public class RateUsManager {
    private final static String logTag = "RateUsManager";

    private Context context;
    private int installDelayMinutes;
    private int minLaunchCount;
    private int reminderIntervalMinutes;

    private static RateUsManager instance;
    private boolean rated;

    /**
     * When rated is true, the preference checks in shouldShow are skipped.
     */
    public static void showIfNeeded(AppCompatActivity activity) {
        boolean canShow = instance.rated || instance.shouldShow();
        if (canShow) {
            instance.showDialog(activity);
        }
    }

    public static RateUsManager getInstance(Context context) {
        // Only the first caller's context is used, and later contexts are ignored.
        if (instance == null) {
            synchronized (RateUsManager.class) {
                if (instance == null) {
                    instance = new RateUsManager(context);
                }
            }
        }
        return instance;
    }

    private RateUsManager(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();

        installDelayMinutes = PreferenceStore.getRateElapseInstallMinutesConfig(this.context);
        minLaunchCount = PreferenceStore.getRateLaunchTimesConfig(this.context);
        // The thresholds are read only here, so a later change to them is not seen by this
        // instance.
        reminderIntervalMinutes = PreferenceStore.getRateRemindIntervalMinutesConfig(this.context);
    }

    public void recordLaunch() {
        // The install time is stored only on the first launch, so installDelayPassed measures from
        // then.
        if (PreferenceStore.isFirstLaunch(context)) {
            PreferenceStore.setRateInstallDate(context);
        }
        PreferenceStore.setRateLaunchTimes(context, PreferenceStore.getRateLaunchTimes(context) + 1);
    }

    public void showDialog(AppCompatActivity activity) {
        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            RateUsFragment rateUsFragment = new RateUsFragment();
            rateUsFragment.show(activity.getSupportFragmentManager(), RateUsFragment.fragmentTag);
        }
    }

    public boolean shouldShow() {
        // && stops at the first false check, so a cleared agree flag means no timestamps are read.
        return PreferenceStore.getAgreeShowRateDialog(context) && installDelayPassed() && hasEnoughLaunches() && reminderIntervalPassed();
    }

    private boolean hasEnoughLaunches() {
        // With a threshold of 3, this passes from the third recorded launch onward.
        return PreferenceStore.getRateLaunchTimes(context) >= minLaunchCount;
    }

    private boolean reminderIntervalPassed() {
        long dateValue = PreferenceStore.getRateRemindInterval(context);
        return isElapsed(dateValue, reminderIntervalMinutes);
    }

    private boolean installDelayPassed() {
        long dateValue = PreferenceStore.getRateInstallDate(context);
        return isElapsed(dateValue, installDelayMinutes);
    }

    private static boolean isElapsed(long time, int elapseMinutes) {
        // For example, 60 minutes requires at least 60 * 60 * 1000 = 3,600,000 ms since the stored
        // time.
        return (System.currentTimeMillis() - time) >= elapseMinutes * 60 * 1000;
    }
}
