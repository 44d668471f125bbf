package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Operations on a fillable bitmap: fills, fast fills and brush strokes at pixel coordinates, a task
 * list with undo and redo, snapshots and lifecycle.
 */
public interface FillController {
    void drawAddPoint(int x, int y, boolean mapCoords);

    void fastFillAddPoint(int x, int y, boolean mapCoords);

    int pickColor(int x, int y);

    void addTask(FillTask fillTask);

    void drawStart(FillTask task, boolean mapCoords);

    void fill(FillTask task, boolean autoUndo);

    void fastFillStart(FillTask task, boolean mapCoords);

    void redo();

    int[] mapToAreaCoords(int x, int y);

    void fastFillEnd();

    void fastFillCancel();

    void drawCancel();

    void drawEnd();

    int getUndoCount();

    int getRedoCount();

    Bitmap getDisplayBitmap();

    void setMaskBitmap(Bitmap bitmap);

    void setCallback(Refreshable callback);

    void releaseSnapshot();

    void setTasks(ArrayList<FillTask> tasks);

    Bitmap getPreviewBitmap();

    ArrayList<FillTask> getTasks();

    void undo();

    void takeSnapshot();

    void close();
}
