/*
 * Static helpers that convert dp to pixels, hit-test screen points against views, estimate free
 * heap, recycle bitmaps and name the current looper thread.
 */
package com.mitadex.filler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

public class FillerUtils {
    /**
     * Scales by densityDpi over 160, so 10dp at 480 dpi gives 30px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean isInside(View view, int x, int y) {

        if (view == null) return false;

        // The view box and x, y are both in screen coordinates, and all four edges count as
        // inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    public static long getAvailableMemory(){
        Runtime runtime = Runtime.getRuntime();
        // the maximum memory the vm can use
        long maxMemory = runtime.maxMemory();
        // the total memory being used, including unused space
        long totalMemory = runtime.totalMemory();
        // the unused space within the total memory
        long freeMemory = runtime.freeMemory();
        // Adds the room the heap can still grow to the free space inside it: max 256MB, total
        // 100MB and free 20MB give 176MB.
        return maxMemory - totalMemory + freeMemory;
    }

    public static void recycle(Bitmap bmp){

        if (bmp == null) return;

        // Skips bitmaps already recycled; anything recycle throws is printed, not passed on.
        if (!bmp.isRecycled()) try {
            bmp.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error er) {
            er.printStackTrace();
        }
    }

    public static String getThreadName(){
       // Throws NullPointerException on a thread with no looper, as myLooper returns null there.
       return Looper.myLooper().getThread().getName();
    }
}
