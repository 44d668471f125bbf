/*
 * Static helpers that start other apps through intents: a feedback email pre-filled with device
 * details, the app's store page, and the policy page. Each helper catches its own exceptions, so a
 * missing handler app does not reach the caller. openStorePage first targets the store app, then
 * retries the same link with whatever app handles it.
 */
package com.mitadex.book.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mitadex.book.halloween.R;

public class IntentHelper {
    public static void sendFeedbackEmail(Activity context) {
        try {
            Uri uri = Uri.parse("mailto:" + "feedback@mail.example");
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String appVersion = ScreenUtils.getAppVersion(context.getApplicationContext());

            ScreenUtils.init();
            String brand = ScreenUtils.getBrand();

            int sw = ScreenUtils.getScreenWidth(context);
            int sh = ScreenUtils.getScreenHeight(context);

            // The feedback_email_title resource is used as a format string, with appVersion as its
            // one argument.
            String subject = String.format(context.getResources().getString(R.string.feedback_email_title), appVersion);

            // The body holds the brand, the screen size with the density in parentheses, for
            // example 1080x1920 followed by the density, and the Android release with its SDK
            // level, set between two "---" lines.
            String body = "\n---"
                    + "\n Brand: " + brand
                    + "\n Screen Size: " + sw + "x" + sh + "(" + ScreenUtils.density + ")"
                    + "\n Android Version: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                    + "\n" + "---";

            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(it);
        } catch (Exception e) {
            // Failures such as having no email app are only printed.
            e.printStackTrace();
        }
    }

    public static void openStorePage(Context context, String packageName) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because context may be a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricts the intent to the store app. If that app is absent, startActivity throws
            // and the catch block retries without a package.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // If no app can open the link either, the failure is ignored.
                context.startActivity(it);
            } catch (Exception ex) {
            }
        }
    }

    public static void openPolicyPage(Context context) {
        try {
            Uri uri = Uri.parse("http://www.app.example/halloween_policy.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Any failure to open the page is ignored.
            context.startActivity(it);
        } catch (Exception e) {
        }
    }
}
