/*
 * Wraps one private SharedPreferences file with typed get and put helpers and named accessors for
 * app state. This state covers the last colour-wheel choice, fill and texture choices, drawer
 * width, rating-dialog counters and timestamps, guide-shown flags, the VIP flag, custom colours
 * and the user string. Each named accessor passes its key and a default to the generic helpers,
 * which open the file again on every call. Writes go through commit, except
 * resetRateRemindInterval, which uses apply.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceStore {
    final private static String TAG = "PreferenceStore";

    /**
     * Every key below lives in this one file; renaming it would leave previously stored values
     * unread.
     */
    final private static String PREF_NAME = "com.mitadex.color_preferences";
    final private static String COLOR_WHEEL_LAST_SLUG = "color_wheel_last_slug";
    final private static String COLOR_WHEEL_LAST_INDEX_IN_GROUP = "color_wheel_last_index_in_group";
    final private static String COLOR_LAST_TEXTURE_ID = "color_last_texture_id";
    final private static String COLOR_LAST_FILL_TYPE = "color_last_fill_type";
    final private static String COLOR_LAST_OIL_FILL_TYPE = "color_last_oil_fill_type";
    final private static String COLOR_LAST_DRAWER_WIDTH = "color_last_drawer_width";
    final private static String RATE_REMIND_INTERVAL = "rate_remind_interval";
    final private static String RATE_ELAPSE_INSTALL_TIME = "rate_install_date";
    final private static String RATE_LAUNCH_TIMES = "rate_launch_times";
    final private static String RATE_AGREE_SHOW_RATE_DIALOG = "agree_show_rate_dialog";
    final private static String RATE_ELAPSE_INSTALL_MINUTES_CONFIG = "rate_elapse_install_minutes_config";
    final private static String RATE_LAUNCH_TIMES_CONFIG = "rate_launch_times_config";
    final private static String RATE_REMIND_INTERVAL_MINUTES_CONFIG = "rate_remind_interval_minutes_config";
    final private static String COLOR_LAUNCH_TIME = "color_launch_time";
    final private static String GUIDE_DRAW_HAS_SHOW = "guide_draw_has_show";
    final private static String GUIDE_FAST_FILL_HAS_SHOW = "guide_fast_fill_has_show";
    final private static String IS_VIP = "is_vip";
    final private static String CUSTOM_COLORS = "custom_colors";
    final private static String USER = "user";

    public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getPrefs(context).edit();
    }

    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences pf = getPrefs(context);
        return pf.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value){
        // Only putString ignores a null context; the other putters and all getters call
        // getSharedPreferences on it and throw NullPointerException.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which is ignored here and in putInt, putLong and putBoolean.
        editor.commit();
    }

    /**
     * SharedPreferences throws ClassCastException if a key was stored with a different type, so
     * each key must always be read with the type it was written with.
     */
    public static int getInt(Context context, String key, int defaultValue){
        SharedPreferences pf = getPrefs(context);
        return pf.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue){
        SharedPreferences pf = getPrefs(context);
        return pf.getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences pf = getPrefs(context);
        return pf.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setColorWheelLastSlug(Context context, String slug){
        putString(context, COLOR_WHEEL_LAST_SLUG, slug);
    }

    public static String getColorWheelLastSlug(Context context){
        // Returns null until a slug has been saved.
        return getString(context, COLOR_WHEEL_LAST_SLUG, null);
    }

    public static void setColorWheelLastIndexInGroup(Context context, int index){
        putInt(context, COLOR_WHEEL_LAST_INDEX_IN_GROUP, index);
    }

    public static int getColorWheelLastIndexInGroup(Context context){
        return getInt(context, COLOR_WHEEL_LAST_INDEX_IN_GROUP, 0);
    }

    public static void setColorLastTextureId(Context context, String textureId){
        putString(context, COLOR_LAST_TEXTURE_ID, textureId);
    }

    public static String getColorLastTextureId(Context context){
        return getString(context, COLOR_LAST_TEXTURE_ID, null);
    }

    public static void setColorLastFillType(Context context, int fillType){
        putInt(context, COLOR_LAST_FILL_TYPE, fillType);
    }

    public static int getColorLastFillType(Context context){
        // Defaults to fill type 1 when nothing is stored; the oil fill type getter uses the same
        // default.
        return getInt(context, COLOR_LAST_FILL_TYPE, 1);
    }

    public static void setColorLastOilFillType(Context context, int fillType){
        putInt(context, COLOR_LAST_OIL_FILL_TYPE, fillType);
    }

    public static int getColorLastOilFillType(Context context){
        return getInt(context, COLOR_LAST_OIL_FILL_TYPE, 1);
    }

    public static void setColorLastDrawerWidth(Context context, int drawerWidth){
        putInt(context, COLOR_LAST_DRAWER_WIDTH, drawerWidth);
    }

    public static int getColorLastDrawerWidth(Context context){
        // Defaults to a width of 3 when nothing is stored.
        return getInt(context, COLOR_LAST_DRAWER_WIDTH, 3);
    }

    public static long getRateRemindInterval(Context context){
        // Returns 0 until resetRateRemindInterval first runs; after that it holds the
        // epoch-millisecond time of the last reset.
        return getLong(context, RATE_REMIND_INTERVAL, 0);
    }

    public static void resetRateRemindInterval(Context context){
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        // An Editor performs removals before puts when it applies, whatever order they were called
        // in. The key therefore ends up holding the current time, and the remove has no lasting
        // effect. apply writes asynchronously, unlike the commit used by the other setters.
        edit.remove(RATE_REMIND_INTERVAL);
        edit.putLong(RATE_REMIND_INTERVAL, System.currentTimeMillis());
        edit.apply();
    }

    public static long getRateInstallDate(Context context){
        // A value of 0 means setRateInstallDate has never been called; otherwise it is
        // System.currentTimeMillis from that call.
        return getLong(context, RATE_ELAPSE_INSTALL_TIME, 0);
    }

    public static void setRateInstallDate(Context context){
        putLong(context, RATE_ELAPSE_INSTALL_TIME, System.currentTimeMillis());
    }

    public static int getRateLaunchTimes(Context context){
        return getInt(context, RATE_LAUNCH_TIMES, 0);
    }

    public static void setRateLaunchTimes(Context context, int launchTimes){
        putInt(context, RATE_LAUNCH_TIMES, launchTimes);
    }

    public static void setColorLaunchTime(Context context, int launchTime){
        putInt(context, COLOR_LAUNCH_TIME, launchTime);
    }

    public static int getColorLaunchTime(Context context){
        return getInt(context, COLOR_LAUNCH_TIME, 0);
    }

    public static boolean isFirstLaunch(Context context){
        // Reads the same counter as getRateLaunchTimes, so this stays true until
        // setRateLaunchTimes stores a nonzero value.
        int launchTimes = getInt(context, RATE_LAUNCH_TIMES, 0);
        return launchTimes == 0;
    }

    public static void setAgreeShowRateDialog(Context context, boolean agreeShow){
       putBoolean(context, RATE_AGREE_SHOW_RATE_DIALOG, agreeShow);
    }

    public static boolean getAgreeShowRateDialog(Context context){
        // Defaults to true, so the rate dialog is allowed until the user's choice is saved as
        // false.
        return getBoolean(context, RATE_AGREE_SHOW_RATE_DIALOG, true);
    }

    public static int getRateElapseInstallMinutesConfig(Context context){
        // This class has no setters for the three config values, so they return their defaults
        // unless the key is written elsewhere. The defaults are 60 minutes since install, 3
        // launches, and 24 * 60 = 1440 minutes between reminders.
        return getInt(context, RATE_ELAPSE_INSTALL_MINUTES_CONFIG, 60);
    }

    public static int getRateLaunchTimesConfig(Context context){
        return getInt(context, RATE_LAUNCH_TIMES_CONFIG, 3);
    }

    public static int getRateRemindIntervalMinutesConfig(Context context){
        return getInt(context, RATE_REMIND_INTERVAL_MINUTES_CONFIG, 24 * 60);
    }

    public static void setGuideDrawHasShown(Context context){
        // Guide flags are one-way: only true is written, and no method here resets them to false.
        putBoolean(context, GUIDE_DRAW_HAS_SHOW, true);
    }

    public static boolean getGuideDrawHasShown(Context context){
        return getBoolean(context, GUIDE_DRAW_HAS_SHOW, false);
    }

    public static void setGuideFastFillHasShown(Context context){
        Log.d(TAG, "setGuideSlideToColorHasShown: ");
        putBoolean(context, GUIDE_FAST_FILL_HAS_SHOW, true);
    }

    public static boolean getGuideFastFillHasShown(Context context){
        return getBoolean(context, GUIDE_FAST_FILL_HAS_SHOW, false);
    }

    public static boolean isVip(Context context){
        // This class has no setter for the flag, so it reads false unless the key has been stored.
        return getBoolean(context, IS_VIP, false);
    }

    public static void setCustomColors(Context context, String colors){
        // Stored as a single string; no format is checked here.
        putString(context, CUSTOM_COLORS, colors);
    }

    public static String getCustomColors(Context context){
        return getString(context, CUSTOM_COLORS, null );
    }

    public static String getUser(Context context){
        return getString(context, USER, null);
    }

    public static void setUser(Context context, String user){ putString(context, USER, user);}


}
