/*
 * Loads the artwork bitmap for the share screen and writes it to the share image file that the
 * fragment's share buttons send. loadBitmap decodes on an io thread, passes the bitmap to the
 * ShareCallback on the main thread, and then starts the share-file save. When that save ends,
 * state becomes STATE_DONE and the OnDoneListener runs, if one is set. setDoneListener handles
 * either order by running a listener at once when the save is already done. saveToAlbum writes the
 * same bitmap field to a screenshot path and reports the outcome through onSaveResult.
 */
package com.mitadex.book.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mitadex.book.model.SavedArtwork;
import com.mitadex.book.utils.FileUtils;
import com.mitadex.book.utils.FilePaths;
import com.mitadex.book.utils.ShareHelper;
import com.mitadex.book.utils.UnzippedWorkCache;
import com.mitadex.filler.FillerDataLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SharePresenter {
    private static final String TAG = "SharePresenter";
    private Context context;
    private ShareContract.ShareCallback shareCallback;

    private static int STATE_NONE = 0;
    private static int STATE_PREPARING = 1;
    private static int STATE_LOADED = 2;
    private static int STATE_SAVE_PENDING = 3;
    private static int STATE_SHARING = 4;
    private static int STATE_DONE = 5;
    /**
     * Starts at STATE_SAVE_PENDING, so a finished load writes the share image. After that save it
     * becomes STATE_DONE, which makes later loads skip the write and makes setDoneListener run
     * listeners at once.
     */
    private int state = STATE_SAVE_PENDING;

    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Set by the load on the io thread and read by both save paths; it is null until a load has
     * decoded one.
     */
    private Bitmap bitmap;
    /**
     * Only one listener is kept, and a new one replaces the old until the save ends.
     */
    private OnDoneListener doneListener;

    public SharePresenter(Context context, ShareContract.ShareCallback shareCallback) {
        this.context = context;
        this.shareCallback = shareCallback;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    public void loadBitmap(String workId)
    {
        disposables.add(Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) {
                // The field is set before emitting, so the main-thread callback below reads the
                // same bitmap from it.
                bitmap = decodeBitmap(workId);
                e.onNext(bitmap);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (shareCallback != null) {
                        shareCallback.onBitmapLoaded(SharePresenter.this.bitmap);
                    }
                    // The share file is written only after the view has the bitmap, and only while
                    // state is still STATE_SAVE_PENDING.
                    finishShare();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Exceptions from decoding end here and call the view's onError, which in
                    // ShareFragment finishes the activity.
                    shareCallback.onError();
                }
            }));

    }

    private Bitmap decodeBitmap(String workId)
    {
        // Firstly try to get from cache, then from the unzipped work, then from the raw file.
        Bitmap cachedBitmap = FillerDataLoader.getInstance().getWorkBitmap(workId);
        if (cachedBitmap != null)
        {
            return cachedBitmap;
        }
        else
        {
            SavedArtwork savedArtwork = UnzippedWorkCache.getInstance(context).findWork(workId);
            if (savedArtwork != null)
            {
                return BitmapFactory.decodeFile(savedArtwork.getOutputPath());
            }
            else
            {
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, so this
                // method returns null when no source yields a bitmap.
                return BitmapFactory.decodeFile(FilePaths.getRawDir(context, workId));
            }
        }
    }

    public void resume() {

    }

    public void pause() {

    }

    /**
     * Drops a load still running, so its result never reaches a view that is gone.
     */
    public void destroy() {
        disposables.clear();
    }

    public void setDoneListener(OnDoneListener doneListener) {
        // Before the share file is saved, the listener is stored for saveWithoutWatermark to call.
        // Afterwards it runs at once, on the caller's thread.
        if (state != STATE_DONE)
        {
            this.doneListener = doneListener;
        }
        else
        {
            doneListener.onDone();
        }
    }

    interface OnDoneListener
    {
        void onDone();
    }

    public void saveToAlbum() {

        writeToAlbum();
    }

    private void writeToAlbum() {
        Log.d(TAG, "saveImgToAlbum: ");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                String screenshotPath = FilePaths.createScreenshotPath(context);
                boolean result = FileUtils.saveBitmapAndScan(context, bitmap, screenshotPath);
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        shareCallback.onSaveResult(aBoolean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A thrown error is only logged, so onSaveResult is not called and the
                        // view's dialog keeps its current text.
                        Log.d(TAG, "saveImgToAlbum error ");
                    }
                });
    }

    private void finishShare()
    {
        saveWithoutWatermark();
    }


    private void saveWithoutWatermark()
    {
        Log.d(TAG, "saveShareImg start");
        // Runs only while the share file has not yet been written.
        if (state == STATE_SAVE_PENDING) {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) {

                    FileUtils.saveBitmapToFile(bitmap, ShareHelper.getShareImagePath(context,true));
                    Log.d(TAG, "saveShareImg without watermark done");
                    e.onNext(true);

                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    // The state is marked done on the main thread, which is the thread
                    // ShareFragment calls setDoneListener from, so any listener set after this
                    // point runs at once.
                    state = STATE_DONE;
                    if (doneListener != null) {
                        doneListener.onDone();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // On failure the state stays STATE_SAVE_PENDING and the stored listener is
                    // never called.
                    Log.d(TAG, "saveShareImgWithoutWatermark error");
                }
            });
                }
    }



}
