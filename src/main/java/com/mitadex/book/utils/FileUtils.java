/*
 * Storage helpers for the app's folder on shared external storage. getAppDirPath builds that
 * folder's path, creating it if absent, or returns null when storage is not mounted.
 * saveBitmapToFile writes a Bitmap as PNG. saveBitmapAndScan then sends a media-scan broadcast for
 * the written file so it is indexed.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String logTag = "FileUtils";

    public static String getAppDirPath(Context context) {
        // Stays null unless the state is MEDIA_MOUNTED. A read-only mount reports a different
        // state, so it also yields null.
        String dirPath = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //获取当前外部存储设备的目录
            Log.d(logTag, "getSDCardDirPath: ");
            // The trailing slash lets callers append a name directly, giving for example <storage
            // root>/<package name>/unzipfiles.
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders.
                dir.mkdirs();
            }
        }

        return dirPath;
    }

    /**
     * Writes a PNG. Returns false for a null bitmap, when compressing fails, or when opening or
     * writing throws.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String fullFilePath) {
        if (bitmap != null){
            FileOutputStream fos = null;

            try
            {
                // Replaces any existing file at that path.
                fos = new FileOutputStream(fullFilePath);
                // compress reports failure as false. The finally block still closes the stream
                // before the value leaves the method.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public static boolean saveBitmapAndScan(Context context, Bitmap bitmap, String fullFileName) {
        boolean result = false;
        try {
            // A false result skips the scan broadcast.
            result = saveBitmapToFile(bitmap, fullFileName);
            if (result) {
                File imageFile = new File(fullFileName);
                Uri fileUri = Uri.fromFile(imageFile);
                // Asks the media scanner to index just this one file.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                context.sendBroadcast(scanIntent);
            }
            Log.d(logTag, "saveBitmap to sd:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception gives false, including one thrown by sendBroadcast after the file was
            // already written.
            result = false;
        }

        return result;
    }
}
