/*
 * Forwards app analytics events to Facebook and Google Analytics. Each destination is gated by a
 * public static switch that callers can change at runtime, and by default Facebook is off and
 * Google is on.
 */
package com.mitadex.book.analytics;

public class Analytics {
    public static boolean facebookEnabled = false;
    public static boolean googleEnabled = true;

    public static void logPageVisit(String pageVisitEvent) {
        if (facebookEnabled)
            FacebookEventLogger.INSTANCE.logEvent(pageVisitEvent);
        if (googleEnabled)
            GoogleAnalyticsTracker.sendEventWithAction("page_visit_category", pageVisitEvent);
    }

    public static void logEvent(String eventCategory, String eventAction) {
        if (facebookEnabled)
            FacebookEventLogger.INSTANCE.logEvent(String.format("%s_%s", eventCategory, eventAction));
        if (googleEnabled)
            GoogleAnalyticsTracker.sendEventWithLabel(eventCategory, eventAction, null);
    }
    public static void logEventWithLabel(String eventCategory, String eventAction, String eventLabel){
        if (googleEnabled)
            GoogleAnalyticsTracker.sendEventWithLabel(eventCategory, eventAction, eventLabel);
    }
}
