/*
 * Builds an in-memory list of saved works from the unzipfiles folder under the app directory. The
 * constructor creates that folder if needed and scans it once, recursively. Every file named
 * "work" becomes a SavedArtwork whose id is its parent folder's name, and the list is sorted by
 * SavedArtwork's natural order. addOrUpdateWork puts an existing or newly built work at the front
 * and notifies the listener. findWork looks up an id by linear search.
 */
package com.mitadex.book.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.book.model.SavedArtwork;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the saved works found in the unzip directory, newest first.
 */
public class UnzippedWorkCache {
    private static final String logTag = "UnzippedWorkCache";
    private static UnzippedWorkCache instance;

    private List<SavedArtwork> works = new ArrayList<>();
    /**
     * Called after each addOrUpdateWork. When it is null, no one is notified.
     */
    private WorksChangedListener listener = null;
    private Context context;
    private String workDirPath;

    public static UnzippedWorkCache getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the long-lived instance holds no
            // Activity.
            instance = new UnzippedWorkCache(context.getApplicationContext());
        }
        return instance;
    }

    private UnzippedWorkCache(Context context) {
        this.context = context;
        String appDirPath = FileUtils.getAppDirPath(context);
        // getAppDirPath ends with a slash, so this gives <app dir>/unzipfiles.
        workDirPath = appDirPath + "unzipfiles";
        File workDir = new File(workDirPath);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        // The scan runs on the constructing thread, so the first getInstance call does disk I/O.
        scanWorkFiles(workDirPath);
    }

    public void addOrUpdateWork(String rawId) {
        Log.d(logTag, "addOrUpdateWork: start");
        if (works != null) {
            SavedArtwork work = null;
            if (works.size() > 0) {
                for (SavedArtwork w : works) {
                    // The first work whose rawId equals the argument wins.
                    if (w.getRawId().equals(rawId)) {
                        work = w;
                        break;
                    }
                }
            }

            if (work != null) {
                // The work is removed here and re-added at index 0, so an existing work moves to
                // the front without a duplicate, and its timestamp is unchanged.
                works.remove(work);
            } else {
                work = createWork(rawId);
            }

            // New works also go in front, with no timestamp set and no re-sort.
            works.add(0, work);

            Log.d(logTag, "addOrUpdateWork: done");
            if (listener != null) {
                listener.onWorksChanged();
            }
        }
    }

    public SavedArtwork findWork(String rawId) {
        SavedArtwork work = null;
        for (SavedArtwork w : works) {
            if (w.getRawId().equals(rawId)) {
                work = w;
                break;
            }
        }
        return work;
    }

    public SavedArtwork createWork(String rawId) {
        // fileInfoPath is only logged. For rawId "abc" the output path is <workDirPath>/abc/work,
        // the same place scanWorkFiles reads from.
        String fileInfoPath = String.format("%s/%s/info", workDirPath, rawId);
        Log.d(logTag, "loadWork: fileInfoPath:" + fileInfoPath);
        SavedArtwork work = new SavedArtwork();
        work.setRawId(rawId);
        work.setOutputPath(String.format("%s/%s/work", workDirPath, rawId));
        return work;
    }

    public void scanWorkFiles(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        File[] fileArr = dir.listFiles();
        if (fileArr == null) {
            return;
        }
        for (int i = 0; i < fileArr.length; i++) {
            File f = fileArr[i];
            if (f.isDirectory()) {
                String filePath = f.getAbsolutePath();
                // The recursion reaches folders at any depth.
                scanWorkFiles(filePath);
            } else {
                String fileName = f.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.equals("work")) {
                    SavedArtwork work = new SavedArtwork();
                    // The id is the name of the folder holding the file, so
                    // .../unzipfiles/abc/work gives "abc".
                    String rawId = f.getParentFile().getName();
                    String outputPath = f.getAbsolutePath();

                    work.setRawId(rawId);
                    work.setOutputPath(outputPath);
                    // The file's lastModified time is stored as the work's timestamp.
                    work.setTimestamp(f.lastModified());

                    works.add(work);
                }
            }
        }

        // Every recursive call sorts, so the shared list is re-sorted once per folder visited. The
        // top-level call sorts last and covers all works found.
        Collections.sort(works);
    }

    public interface WorksChangedListener {
        void onWorksChanged();
    }
}
