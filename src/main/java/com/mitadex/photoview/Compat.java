package com.mitadex.photoview;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class Compat {

    /**
     * Runs the runnable on the next animation frame, never inline.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        ViewCompat.postOnAnimation(view, runnable);
    }
}
