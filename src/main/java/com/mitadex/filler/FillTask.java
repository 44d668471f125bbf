/*
 * One fill or painting operation: the start pixel, target area index, type, color, texture, mode,
 * brush material, spacing, stroke width and stroke points.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

public class FillTask {
    int startX;
    int startY;
    int areaIndex;
    int type;
    int color;
    /**
     * Java serialization skips transient fields.
     */
    transient FillArea area;
    transient Bitmap texture;
    int mode;
    String materialName = "oil";
    int spacing = 2;
    int strokeWidth = 10;
    ArrayList<PointF> points;

    public FillTask(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("FillTask#{\n")
                .append("areaIndex: " + areaIndex + "\n")
                .append("type: " + type + "\n")
                .append("color: " + color + "\n")
                .append("texture: " + texture + "\n")
                .append("}\n")
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FillTask)) return false;
        FillTask anotherTask = (FillTask) obj;
        // Only a task of type 1 can be equal to another, and only with the same area index, color
        // and type and the same texture instance; tasks of any other type never compare equal, not
        // even to themselves.
        if (1 == type && areaIndex == anotherTask.areaIndex
                && this.color == anotherTask.color
                && this.type == anotherTask.type
                && this.texture == anotherTask.texture) return true;
        return false;
    }

    /**
     * materialName and spacing are reset to their defaults, and points stays null.
     */
    public FillTask copy() {
        FillTask task = new FillTask(startX, startY);
        task.areaIndex = areaIndex;
        task.area = area;
        task.color = color;
        task.texture = texture;
        task.type = type;
        task.mode = mode;
        task.strokeWidth = strokeWidth;
        return task;
    }
}
