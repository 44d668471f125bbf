/*
 * Base for brush stamps, with a static factory that keeps one shared instance per type name in a
 * weak-keyed cache. obtain reuses the cached brush for a type and updates its size and color, or
 * builds one for "blur", "oil" or "hard". Any other name yields null, and nothing is cached.
 * Callers asking for the same type share one object.
 */
package com.mitadex.filler.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.WeakHashMap;

public abstract class Brush {
    private static final String TAG = "Brush";

    protected Bitmap bitmap;
    protected Canvas canvas;
    protected Paint paint;

    protected int size, color;

    private static WeakHashMap<String, Brush>
            cache = new WeakHashMap<>();

    Brush(int size, int color) {
        this.size = size;
        this.color = color;
    }

    public boolean isSoft() {
        return soft;
    }

    protected void setSoft(boolean soft) {
        this.soft = soft;
    }

    private boolean soft = false;

    public static Brush obtain(String type, int size, int color){
        Brush brush = cache.get(type);
        if (brush != null) {
            // Changes the shared instance, so every holder of this brush sees the new size and
            // color.
            brush.setSize(size, color);

        } else {
            brush = Brush.create(type, size, color);
            if (brush != null) cache.put(type,brush);
        }
        return brush;
    }

    private static Brush create(String type, int size, int color) {
        Brush brush = null;
        switch (type) {
            case "blur":
                brush = new BlurBrush(size, color);
                break;
            case "oil":
                brush = new OilBrush(size, color);
                break;
            case "hard":
                brush = new HardBrush(size,color);
                break;
        }
        return brush;
    }

    public int getColor() {
        return color;
    }

    /**
     * Fallback ratio for subclasses that do not override it.
     */
    public float getRatio(){
        return 2.0f;
    }

    public abstract Bitmap getBitmap(float density);
    public abstract void setSize(int size, int color);
}
