/*
 * Enum singleton that wraps one Facebook app events logger, built when INSTANCE is first touched,
 * which Analytics does only while its Facebook switch is on.
 */
package com.mitadex.book.analytics;

import com.facebook.appevents.AppEventsLogger;
import com.mitadex.book.AppEx;

public enum FacebookEventLogger {
    INSTANCE;
    private AppEventsLogger facebookLogger;

    FacebookEventLogger()
    {
        facebookLogger = AppEventsLogger.newLogger(AppEx.getInstance());
    }

    public void logEvent(String eventName) {
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName);
        }
    }
}
