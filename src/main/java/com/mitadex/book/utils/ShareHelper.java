/*
 * Sends an image file to other apps with an ACTION_SEND intent. The target is either any app the
 * user picks or one given package. Errors from starting the activity are swallowed, so a failed
 * share does nothing and raises no error. getShareImagePath names the watermarked or plain share
 * file in the app directory.
 */
package com.mitadex.book.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class ShareHelper {

    public static void shareToFacebook(Context context, String path) {
        shareToPackage(context, "com.facebook.katana", path);
    }

    public static void shareToInstagram(Context context, String path) {
        shareToPackage(context, "com.instagram.android", path);
    }

    public static void shareGeneric(Context context, String path) {
        try {
            context.startActivity(buildShareIntent(context, path));
        } catch (Exception e) {

        }
    }

    public static Intent buildShareIntent(Context context, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);

        File file = new File(path);

        if (!TextUtils.isEmpty(path) && file.exists()) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            share.setType("image/*");
        } else {
            share.setType("text/plain");
        }
        return share;
    }

    /**
     * Package name 精确分享
     */
    public static void shareToPackage(Context context, String packageName, String path) {
        try {
            Intent intent = buildShareIntent(context, path);

            PackageManager pm = context.getPackageManager();
            // The query lists activities that can handle this exact send intent. The loop keeps
            // the first one whose package matches packageName.
            List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            ResolveInfo bestMatch = null;
            for (ResolveInfo info : matches)
                if (packageName.equals(info.activityInfo.packageName)) {
                    bestMatch = info;
                    break;
                }

            // If no activity matched, bestMatch is null, and the NullPointerException here is
            // caught below, so nothing is launched.
            ActivityInfo activityInfo = bestMatch.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName,
                    activityInfo.name));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static String getShareImagePath(Context ctx, boolean noWM){
        String filename;
        // Passing true gives <appDir>share.png and false gives <appDir>share_watermark.png.
        if (noWM) {
            filename = "share.png";
        } else {
            filename = "share_watermark.png";
        }
        return FileUtils.getAppDirPath(ctx) + filename;
    }
}
