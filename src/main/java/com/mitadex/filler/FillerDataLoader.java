/*
 * Loads and saves a page's FillerData off the main thread and keeps loaded or saved objects in a
 * weak in-memory cache. load runs loadData on one loader thread and reports back through the main
 * looper. save caches the data at once and writes its parts on a separate saving thread. Page
 * images come from encrypted assets named by the page, while output, tasks and work are files at
 * paths from FilePaths. Each queue runs its jobs one at a time in posting order, but a load and a
 * save are not ordered against each other.
 */
package com.mitadex.filler;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitadex.book.AppEx;
import com.mitadex.book.manager.PageManager;
import com.mitadex.book.model.Page;
import com.mitadex.book.utils.EncryptedAssetReader;
import com.mitadex.book.utils.FilePaths;
import com.mitadex.book.utils.UnzippedWorkCache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FillerDataLoader {
    public final static String TAG = "FillerDataLoader";

    private HandlerThread loaderThread = new HandlerThread("data-loading");
    /**
     * loaderHandler queues loads on loaderThread; mainHandler posts callbacks to the app's main
     * looper.
     */
    private Handler loaderHandler , mainHandler;

    private HandlerThread saveThread;
    private Handler saveHandler;

    private Context context;
    /**
     * Weak keys: the garbage collector may drop entries, so getCached can return null for a page
     * that was loaded or saved earlier. Synchronized, as loads put entries on the loader thread.
     */
    private Map<String, FillerData> cache;


    private FillerDataLoader(){
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());

        saveThread = new HandlerThread("data-saving");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());

        cache = Collections.synchronizedMap(new WeakHashMap<String, FillerData>());
        // Must be set before mainHandler, which is built from this context's main looper.
        context = AppEx.getInstance();
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Builds the loader on first call, which starts both threads and needs AppEx.getInstance() to
     * already return a context.
     */
    public static FillerDataLoader getInstance(){
        if (instance == null) instance = new FillerDataLoader();
        return instance;
    }

    public FillerData getCached(String key){
        return cache.get(key);
    }

    /**
     * Null both when the key is not cached and when the cached data has no work bitmap.
     */
    public Bitmap getWorkBitmap(String key){
        FillerData data = getCached(key);
        if (data == null) return null;
        return data.getWork();
    }


    /**
     * onReady is posted to the main looper before the load is queued, so it runs before onLoaded
     * or onError. With a null callback, a successful load only updates the cache.
     */
    public void load(final String key, final LoadCallback callback) {

        if(callback!=null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReady();
                }
            });
        }

        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    Log.d(TAG , "catch debug point 1 ");
                    final FillerData data = loadData(key);
                    Log.d(TAG , "catch debug point 2 ");
                    if(callback!=null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG , "catch debug point 3 ");
                                if(callback!=null)callback.onLoaded(data);
                            }
                        });
                    }
                    // Runs after onLoaded is posted but on the loader thread, so the callback may
                    // see the cache with or without this entry.
                    cache.put(key , data);
                }catch(final Exception e){
                    // A failed load caches nothing, so any earlier entry for the key is kept.
                    Log.d(TAG , "catch debug point 4 ");
                    if(callback!=null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }
        });
    }

    public interface LoadCallback{
        void onReady();
        void onLoaded(FillerData data);
        void onError(Exception e);
    }

    /**
     * Map and raw must load, and their failures propagate and fail the whole load. Output and task
     * failures are swallowed and leave those fields null. Because loadOutput catches its own
     * errors, a bad output image does not stop tasks from loading. Work is not loaded here.
     */
    public FillerData loadData(String key) throws IOException {
        FillerData data = new FillerData(key);

        data.setMap(loadBookBitmap(key, "map", 2));
        data.setRaw(loadBookBitmap(key, "raw", 1));

        try {
            data.setOutput(loadOutput(key));
            data.setTasks(loadTasks(key));
        } catch (Exception ignore) {
        }
        return data;
    }
   
    /**
     * Caches data at once so getCached and getWorkBitmap see it before the write. The write reads
     * data's fields later on the saving thread, so it stores whatever they hold when that job
     * runs.
     */
    public void save(final String key, final FillerData data) {
        cache.put(key, data);
        saveHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registers the key with the unzipped work cache and makes sure its unzip
                    // directory exists before any part is written.
                    UnzippedWorkCache.getInstance(context).addOrUpdateWork(key);
                    final String filePath = FilePaths.getUnzipDir(context, key);
                    File file = new File(filePath);
                    if (!file.exists()) file.mkdirs();

                    // Each part is written only when non-null, so a null part leaves its earlier
                    // file on disk.
                    if (data.getOutput() != null) {
                        saveBitmap(FilePaths.getOutputDir(context, key), data.getOutput());
                    }

                    if (data.getTasks() != null) {
                        final String taskPath = FilePaths.getTaskDir(context, key);
                        saveTasks(taskPath, data.getTasks());
                    }

                    if (data.getWork() != null) {
                        saveBitmap(FilePaths.getWorkDir(context, key), data.getWork());
                    }

                    Log.d(TAG, "Filler data saving... done!");
                } catch (Exception e) {
                    // Any exception stops the remaining parts, so a failed output write also skips
                    // tasks and work. The caller hears nothing beyond the log.
                    Log.e(TAG, "Filler data saving... Failed.");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null, rather than throwing, when the output file is missing or cannot be decoded.
     */
    private Bitmap loadOutput(String key) {
        String path = FilePaths.getOutputDir(context, key);
        try {
            return loadBitmap(path, 1, false, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing task file gives null, not an empty list. Otherwise Gson parses the whole file as a
     * JSON array of FillTask.
     */
    private ArrayList<FillTask> loadTasks (String key) throws IOException {
        String path = FilePaths.getTaskDir(context, key);
        File taskFile = new File(path);
        if (!taskFile.exists()) return null;
        ArrayList<FillTask> list;
        BufferedReader fileReader = new BufferedReader(new FileReader(taskFile));
        // The TypeToken carries the generic element type so Gson builds FillTask objects rather
        // than generic maps.
        Type type = new TypeToken<ArrayList<FillTask>>(){}.getType();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(fileReader, type);
        } finally {
            fileReader.close();
        }
        return list;
    }

    /**
     * A null or empty list writes nothing, so an older task file stays in place. Otherwise the
     * file is replaced with the list's JSON.
     */
    private void saveTasks(String path, ArrayList<FillTask> list) throws IOException {
        if (list == null || list.size() == 0) return;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<FillTask>>(){}.getType();
        String json = gson.toJson(list, type);
        BufferedWriter writer = new BufferedWriter(new FileWriter(path));
        try {
            writer.write(json);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads from the app's assets when assetSource is true, else from a file path. The result is
     * mutable whatever mutable says, since the options always request it. sampleSize shrinks each
     * dimension by that factor, so 2 turns 1000x800 into 500x400.
     */
    public static Bitmap loadBitmap(String path,
                                    int sampleSize,
                                    boolean assetSource ,
                                    boolean mutable) throws IOException {
        InputStream stream = null;
        Log.d(TAG , "loadBitmap: " + path);
        if (assetSource) {
            AssetManager assetManager = AppEx.getInstance().getApplicationContext().getAssets();
            stream = new BufferedInputStream(assetManager.open(path));
        } else {
            File file = new File(path);
            stream = new BufferedInputStream(new FileInputStream(file));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options .inMutable = true;
        options .inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return bitmap;
    }



    // Loads the "raw" or "map" image of a book page.
    public static Bitmap loadBookBitmap(String key,
                                        String name,
                                        int sampleSize) throws IOException {

        InputStream stream = null;
        // The page entry for key supplies both asset paths, and name picks which one is opened and
        // decrypted.
        Page page = PageManager.getInstance().getEntry(key);
        if ("raw".equals(name)) {
            stream = EncryptedAssetReader.openDecryptedAsset(page.getRawPath());

        } else if ("map".equals(name)) {
            stream = EncryptedAssetReader.openDecryptedAsset(page.getMapPath());

        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value has no effect, and an existing file at path is
     * overwritten. A null bitmap throws before the file is opened, so nothing is created.
     */
    public static void saveBitmap(String path,
                                  Bitmap bitmap) throws Exception {
        if (bitmap == null) throw new Exception("Bitmap can't be null");
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.close();
    }

    public static FillerDataLoader instance;
}
