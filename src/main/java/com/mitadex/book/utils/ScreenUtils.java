package com.mitadex.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen size and density, app version and device details.
 */
public class ScreenUtils {
    /**
     * Display density, e.g. 3.0 on a 480 dpi screen. 0 until one of the init methods has run.
     */
    public static float density;
    private static String brand;

    public static void init(Activity activity) {
        density = getDisplayMetrics(activity).density;
    }

    /**
     * Reads what needs no activity: the device brand and the system density.
     */
    public static void init() {
        brand = Build.BRAND;
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Null until init() has run.
     */
    public static String getBrand() {
        return brand;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width of the activity's display in pixels, which the grids divide into items.
     */
    public static int getDisplayWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The versionName of this app, or an empty string when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
