/*
 * Sends Google Analytics event hits through a static tracker. The label and action shortcuts both
 * funnel into sendEvent, which drops the hit unless both the context field and the tracker field
 * are non-null.
 */
package com.mitadex.book.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker
{
    private static Context appContext;
    private static Tracker tracker;

    public static void sendEvent(final String eventCategory,
                                 final String eventAction,
                                 final String eventLabel,
                                 final long eventValue,
                                 final HitBuilders.EventBuilder eventBuilder)
    {
        if (isInitialized())
        {
            // The caller's builder is filled with category, action, label and value, then built
            // into one hit and sent.
            tracker.send(eventBuilder
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .setValue(eventValue)
                    .build()
            );
        }
    }

    public static void sendEventWithLabel(final String category, final String action, final String label)
    {
        // Value is fixed at 0, and a fresh builder is used per hit so no fields carry over between
        // events.
        sendEvent(category, action, label, 0, new HitBuilders.EventBuilder());

    }

    public static void sendEventWithAction(final String category, final String action)
    {
        sendEventWithLabel(category, action, null);
    }

    private static boolean isInitialized()
    {
        return appContext != null && tracker != null;
    }
}
