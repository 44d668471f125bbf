/*
 * A started and bound service that publishes its live instance through a static field. start sends
 * the start intent only when no instance is recorded. onCreate records the instance and onDestroy
 * clears it, so getInstance returns null before creation and after destruction. Every bind gets
 * the same LocalBinder. hasWork checks a work id against workMap.
 */
package com.mitadex.book.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.book.utils.FilePaths;

import java.util.HashMap;

/**
 * Background coloring service.
 */
public class ColorService extends Service {
    private final static String logTag = ColorService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy. start() checks it to avoid a second startService
     * call.
     */
    private static ColorService instance;
    /**
     * onBind returns this same binder to every client.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Keyed by work id and read by hasWork.
     */
    private HashMap<String, FilePaths> workMap = new HashMap<>();

    private ColorService.ServiceListener listener;

    public static ColorService getInstance() {
        return instance;
    }

    /**
     * Sends the start intent only while no instance is running. A running instance is left
     * alone.
     */
    public static void start(Context context) {
        if (instance == null) {
            Intent intent = new Intent(context, ColorService.class);
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate: ");
        // From here until onDestroy, start sends no further intents.
        instance = this;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand: ");
        // Keeps Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    public boolean hasWork(String workId) {
        // A null or empty id gives false without a map lookup. Any other id gives true only if it
        // is a key.
        return !TextUtils.isEmpty(workId) && workMap.containsKey(workId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public interface ServiceListener {
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Returns true for any id, including null.
     */
    public boolean isAllowed(String workId) {
        return true;
    }
}
