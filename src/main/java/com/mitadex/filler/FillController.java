package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Operations on a fillable bitmap: filling and erasing at pixel coordinates, a task list with undo
 * and redo, caching and lifecycle.
 */
public interface FillController {
    void fillAt(int x, int y, boolean redraw);

    void eraseAt(int x, int y, boolean onTask);

    int getAreaIndexAt(int x, int y);

    void addTask(FillTask fillTask);

    void insertTask(FillTask task, boolean toBegin);

    void updateTask(FillTask task, boolean refresh);

    void removeTask(FillTask task, boolean refresh);

    void reset();

    int[] getColorAt(int x, int y);

    void undo();

    void redo();

    void rebuildIndex();

    void clearCache();

    int getWidth();

    int getHeight();

    Bitmap getDisplayBitmap();

    void setBitmap(Bitmap bitmap);

    void setCallback(Refreshable callback);

    void releaseSnapshot();

    void setTasks(ArrayList<FillTask> tasks);

    Bitmap getPreviewBitmap();

    ArrayList<FillTask> getTasks();

    void commit();

    void onFinish();

    void close();
}
