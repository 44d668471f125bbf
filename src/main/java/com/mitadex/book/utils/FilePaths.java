/*
 * Builds the on-disk paths the app uses, all rooted at FileUtils.getAppDirPath. A per-task unzip
 * folder holds raw, output, task and work subfolders. Screenshots get their own folder with
 * time-stamped file names. Only createScreenshotPath touches the file system; the other methods
 * just join strings.
 */
package com.mitadex.book.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilePaths {
    private static final String TAG = "FilePaths";

    /**
     * The result has no trailing slash, so the subfolder getters below add "/raw", "/output" and
     * so on. For task "abc" the raw dir is <appDir>unzipfiles/abc/raw.
     */
    public static String getUnzipDir(Context ctx, String taskID){
        return FileUtils.getAppDirPath(ctx) + "unzipfiles/" + taskID;
    }

    public static String createScreenshotPath(Context context) {
        // A name looks like 2024-01-31_13:05:09.png. Two calls within the same second produce the
        // same path.
        String fileName = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()) + ".png";
        File file = new File(FileUtils.getAppDirPath(context) + "HalloweenBook/");
        // mkdir creates only the last folder, so the app directory itself must already exist; the
        // path is returned even if mkdir fails.
        if (!file.exists()) {
            file.mkdir();
        }
        return FileUtils.getAppDirPath(context) + "HalloweenBook/" + fileName;
    }

    public static String getRawDir(Context ctx, String taskID){
        String path = getUnzipDir(ctx, taskID);
        return path + "/raw";
    }

    public static String getOutputDir(Context ctx, String taskID){
        String path = getUnzipDir(ctx, taskID);
        return path + "/output";
    }

    public static String getTaskDir(Context ctx, String taskID){
        String path = getUnzipDir(ctx, taskID);
        return path + "/task";
    }

    public static String getWorkDir(Context ctx, String taskID){
        String path = getUnzipDir(ctx, taskID);
        return path + "/work";
    }
}
