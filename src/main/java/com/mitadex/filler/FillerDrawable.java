/*
 * Colours a line-art drawing area by area and holds the result as a BitmapDrawable whose draw()
 * stacks a white background, the coloured layer, any live overlay and the line art on top. An
 * area-id bitmap gives each pixel an area index, and buildAreaMap turns it into per-area bounding
 * boxes that every fill looks up. Bucket fills and fast-fill gestures run on one static background
 * thread. prepareAreaMask cuts the area out as a mask, a solid, gradient or textured paint goes
 * into mergeBitmap, DST_IN clips it to the mask, and the box is copied onto displayBitmap.
 * Freehand strokes run on the main thread and stamp brush bitmaps into mergeBitmap until
 * commitDraw copies it onto displayBitmap, and after each committed change prepareBackBuffer keeps
 * a pooled copy of displayBitmap as an undo state.
 */
package com.mitadex.filler;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TimingLogger;

import com.mitadex.filler.brush.Brush;

import java.util.ArrayList;
import java.util.Random;

/**
 * <li>描述: 图片涂色</li>
 */
public class FillerDrawable extends BitmapDrawable implements ValueAnimator.AnimatorUpdateListener, FillController {

    public static final String logTag = "FillerDrawable";

    /**
     * Line art handed to BitmapDrawable; super.draw paints it last, so lines stay above every
     * colour layer.
     */
    private Bitmap baseBitmap;
    /**
     * Each pixel value is an area index. A value of 0 belongs to no area, because buildAreaMap
     * skips it.
     */
    private Bitmap areaIdBitmap;
    /**
     * Accumulated colouring in area-map coordinates; every committed fill, stroke, undo and redo
     * writes here.
     */
    private Bitmap displayBitmap;

    /**
     * Size of the area map; every working bitmap and pixel buffer below is allocated at this size.
     */
    private int width, height;
    /**
     * Row-major copy of the area map, so pixel (x,y) is at index y*width+x.
     */
    private int[] areaIds;

    /**
     * Bounding box per area, keyed by the raw pixel value taken from the area map.
     */
    private SparseArray<FillArea> areaMap = new SparseArray<FillArea>();

    /***
     * display bitmap and canvas
     */
    private Bitmap mergeBitmap,//合并show和region
            regionBitmap;//当前操作区域位图
    /**
     * Scratch buffer the size of the whole map; prepareAreaMask uses only the first area-width by
     * area-height entries of it.
     */
    private int[] regionPixels;

    /**
     * mergeCanvas draws into the staging bitmap of the current fill or stroke; displayCanvas
     * writes the permanent result.
     */
    private Canvas mergeCanvas, displayCanvas;

    private Paint fillPaint, mergePaint;

    // fill anim
    private Bitmap animBitmap;
    /**
     * Optional reveal shape; while it is null, animateReveal erases a growing circle instead.
     */
    private Bitmap maskBitmap = null;
    private Canvas animCanvas;
    private Paint animPaint;
    private Rect tmpRect = new Rect();
    /**
     * Fill whose reveal is running; bucketFill resets it to null whenever it cancels the animator.
     */
    private FillTask animTask = null;
    private long startTime = 0;
    /**
     * Reveal length in milliseconds; bucketFill clamps it to 400..600 for each animated fill.
     */
    private long animDuration = 400;
    /**
     * Runs from 0 to 1 and feeds animateReveal through onAnimationUpdate.
     */
    ValueAnimator animator;

    /**
     * Shared by prepareAreaMask, which calls reset on it before each use.
     */
    private TimingLogger timer = new TimingLogger(FillerDrawable.class.getSimpleName(), "undefined");

    // fast draw
    private SparseArray<FillArea> fastFilledAreas;
    /**
     * Template for every area filled in the current fast-fill gesture; while it is non-null,
     * draw() shows fastFillBitmap.
     */
    private FillTask fastFillTask;
    private Canvas fastFillCanvas;
    /**
     * Collects each fast-filled area's clipped result until commitFastFill copies it onto the
     * display.
     */
    private Bitmap fastFillBitmap;
    private Paint fastFillPaint;

    /***
     * fill/draw tasks
     */
    private static final HandlerThread fillThread = new HandlerThread("filler-thread");

    /**
     * Bound to the single static thread, so fills from every instance run one at a time in posting
     * order.
     */
    private static final Handler fillHandler;

    /**
     * Non-null only between beginDraw and commit or abort; draw() shows mergeBitmap only while it
     * is set.
     */
    private FillTask drawingTask;//临时绘图

    private Brush activeBrush;//活动画笔信息

    /**
     * Last stamped point in area-map coordinates; null before the first stamp of a stroke.
     */
    private PointF lastPoint;

    /**
     * doneTasks is ordered oldest first; the front of undoneTasks is the next task to redo.
     */
    private ArrayList<FillTask> doneTasks = new ArrayList<FillTask>();
    private ArrayList<FillTask> undoneTasks = new ArrayList<FillTask>();

    /**
     * Each listener is refreshed on the main thread after a committed change, undo or redo.
     */
    private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

    private float scale;


    /**
     * Sum of short moves since the last stamp; it is reset to 0 each time a point is stamped.
     */
    private int distanceAccum = 0;
    /**
     * Points queued for stamping; drawPendingPoints drains the queue in order.
     */
    private ArrayList<PointF> pendingPoints = new ArrayList<PointF>();

    /**
     * Soft brushes build up coverage in this one-byte-per-pixel alpha buffer, which is later
     * tinted with the brush colour.
     */
    private Bitmap brushAlphaBitmap;
    private Canvas brushAlphaCanvas;

    private Rect brushSrcRect = new Rect();
    private Rect brushDstRect = new Rect();
    private Paint brushPaint;
    /**
     * Tiles a 1x1 bitmap, so it paints a single flat colour: the one beginDraw writes into
     * shaderBitmap.
     */
    private BitmapShader brushShader;

    private Bitmap shaderBitmap;
    private Canvas shaderCanvas;
    /**
     * draw() scales the display and overlays from srcRect, in area-map pixels, onto dstRect, the
     * drawable's intrinsic size.
     */
    private Rect srcRect = new Rect(), dstRect = new Rect();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    // The task and bitmap lists are changed on the main thread (undo, redo, brush, picker) and on
    // the fill thread (fills, snapshots), so the methods that change them are synchronized.
    ArrayList<Bitmap> undoBitmaps = new ArrayList<Bitmap>();
    /**
     * The last undo bitmap is the current state. The front of redoBitmaps is the state the next
     * redo restores.
     */
    ArrayList<Bitmap> redoBitmaps = new ArrayList<Bitmap>();
    ArrayList<Bitmap> bitmapPool = new ArrayList<Bitmap>();//用于存放undo和redo历史的Bitmap cache，用完后复用

    /**
     * Pooled composite read by pickColor; it is taken by takeSnapshot and returned by
     * releaseSnapshot.
     */
    Bitmap snapshot = null;

    static {
        // The thread has to be started before getLooper can hand back its looper. The handler is
        // then shared by all instances.
        fillThread.start();
        fillHandler = new Handler(fillThread.getLooper());
    }

    /**
     * create filler instance
     *
     * @param res 图片资源
     * @param baseBitmap 基础图片，线稿图
     * @param areaBitmap 区域标识图，用于指明填色区域
     * @param displayBitmap 用于绘图的前景图
     * @throws FillerException
     */
    public FillerDrawable(Resources res, Bitmap baseBitmap, Bitmap areaBitmap, Bitmap displayBitmap) throws FillerException {
        // Any OutOfMemoryError or other exception thrown while the buffers below are allocated is
        // logged and rethrown as FillerException.
        super(res, baseBitmap);
        try {
            System.gc();
            this.baseBitmap = baseBitmap;
            this.areaIdBitmap = areaBitmap;

            this.width = areaIdBitmap.getWidth();
            this.height = areaIdBitmap.getHeight();

            // The ratio of area-map width to line-art width. mapToAreaCoords uses it to map input
            // coordinates. For example, a 2000 px area map over 1000 px line art gives 2.0, and
            // (10,7) maps to (20,14).
            this.scale = width * 1.0f / baseBitmap.getWidth();

            // With no display bitmap the colouring starts fully transparent. A given one is drawn
            // to with area-map coordinates, so its content keeps whatever was painted before.
            if (displayBitmap == null) {
                this.displayBitmap = createArgbBitmap(width, height);
            } else {
                this.displayBitmap = displayBitmap;
            }

            this.areaIds = new int[width * height];

            // All ids are read once here, so findAreaAt is a plain array lookup.
            areaBitmap.getPixels(areaIds, 0, width, 0, 0, width, height);

            buildAreaMap();

            // Region and merge bitmaps cover the full map, so an area's bounding rectangle can be
            // used as both source and destination without any offset.
            this.regionBitmap = createArgbBitmap(width, height);
            this.mergeBitmap = createArgbBitmap(width, height);
            this.regionPixels = new int[this.width * this.height];
            this.mergeCanvas = new Canvas(mergeBitmap);
            this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            displayCanvas = new Canvas(this.displayBitmap);
            this.regionCanvas = new Canvas(regionBitmap);
            mergePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // anim
            animBitmap = createArgbBitmap(width, height);
            animCanvas = new Canvas(animBitmap);
            animPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // fast draw
            fastFillBitmap = createArgbBitmap(width, height);
            fastFillCanvas = new Canvas(fastFillBitmap);
            fastFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            brushAlphaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            brushAlphaCanvas = new Canvas(brushAlphaBitmap);
            brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Soft stamps are composited into the alpha buffer in OVERLAY mode rather than plain
            // source-over.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

            // create brush color shader
            shaderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            shaderCanvas = new Canvas(shaderBitmap);
            brushShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            this.srcRect.set(0, 0, width - 1, height - 1);
            this.dstRect.set(0, 0, getIntrinsicWidth() - 1, getIntrinsicHeight() - 1);

            // The listener is attached once here. Later fills only cancel, set the duration and
            // restart the animator.
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(this);

            // Pool first, so prepareBackBuffer can store the starting display as the first undo
            // state, which makes getUndoCount start at 0.
            initBitmapPool();
            prepareBackBuffer();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            throw new FillerException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new FillerException(e.getMessage());
        }
    }

    /**
     * 初始化Bitmap Pool大小
     */
    private void initBitmapPool() {
        // Pool size is half of what fits in the reported memory, capped at 20. For example, a
        // 1000x1000 map needs 4,000,000 bytes per bitmap: 200,000,000 available gives 25, capped
        // to 20, while 40,000,000 gives 5.
        long pixels = width * height;
        long requireBytes = 4 * pixels;
        float availableMemory = FillerUtils.getAvailableMemory();

        int cacheSize = Math.min(Math.round(availableMemory * 1.0f / requireBytes / 2.0f), 20);
        Log.d(logTag, "cacheSize: " + cacheSize);
        Bitmap bmp = null;
        try {
            // If an OutOfMemoryError occurs, allocation stops at that point and the bitmaps
            // already made stay in the pool.
            for (int i = 0; i < cacheSize; i++) {
                bmp = createArgbBitmap(width, height);
                bitmapPool.add(bmp);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Log.d(logTag, "initCacheList@size: " + bitmapPool.size());
    }

    /**
     * 切换至主线程执行重绘操作
     */
    private void invalidateOnMain() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        });
    }

    /**
     * On the main thread the runnable runs before this returns. From any other thread it is posted
     * and runs later.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 切换至独立线程({@link #fillThread}）执行填色操作
     * @param runnable 运行体
     */
    private void runOnFillThread(Runnable runnable) {
        // Calls already on the fill thread, such as beginFastFill stamping its first point, run
        // inline and keep their order, instead of being queued behind later posts.
        if (Looper.myLooper() != fillThread.getLooper()) {
            fillHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 建立分区域索引图，匹配每个填色区域的范围
     */
    private void buildAreaMap() {
        // Row-major scan: the first pixel of an area creates its FillArea, and each later pixel
        // extends its box. For width 100, index 250 is x=50, y=2.
        for (int i = 0; i < areaIds.length; i++) {
            if (areaIds[i] == 0) continue;

            int x = i % width;
            int y = i / width;

            int myAreaIndex = areaIds[i];

            final FillArea area = areaMap.get(myAreaIndex);

            if (area == null) {
                FillArea curr = new FillArea(myAreaIndex, x, y);
                areaMap.put(myAreaIndex, curr);
            } else {
                area.extend(x, y);
            }
        }
    }

    /**
     * 创建带透明的bitmap
     */
    public Bitmap createArgbBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /***
     * 根据点查询找到所在区域
     * @param x
     * @param y
     * @return 所在区域，找不到时为null
     */
    private FillArea findAreaAt(int x, int y) {
        // Out-of-range points return null, and so do id-0 pixels, because 0 is never put into
        // areaMap.
        if (x < 0 || y < 0 || x >= width || y >= height) return null;

        int idx = y * width + x;
        int areaIndex = areaIds[idx];

        return areaMap.get(areaIndex);
    }

    private FillArea getAreaById(int id) {
        return areaMap.get(id);
    }

    /**
     * Draws into regionBitmap; prepareAreaMask rewrites that bitmap for each area.
     */
    private Canvas regionCanvas;

    /**
     * 分离出当前操作区域
     * @param area 区域信息
     */
    private void prepareAreaMask(FillArea area, boolean withAnim) {
        // Both full bitmaps are cleared first, so pixels left from an earlier area never leak into
        // this mask or merge.
        timer.reset(logTag, "prepareAreaMask");

        final Rect area_rect = toRect(area);

        Log.d(logTag, "prepareAreaMask@size: " + width + "," + height);
        Log.d(logTag, "prepareAreaMask@area: " + area_rect);

        mergeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        regionCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        timer.addSplit("clearColor");

        final int areaIndex = area.areaIndex;

        final int totalPixels = area.area();

        // The box is packed with the area width as stride, so pixel (minX+c, minY+r) lands at
        // index r*width()+c.
        areaIdBitmap.getPixels(regionPixels, 0, area.width(), area.minX, area.minY, area.width(), area.height());

        timer.addSplit("getPixels");

        // Pixels of other areas inside the box are zeroed. What remains keeps the id colour, whose
        // alpha is the mask that DST_IN uses.
        for (int i = 0; i < totalPixels; i++) {
            if (regionPixels[i] != areaIndex) {
                regionPixels[i] = 0;
            }
        }

        timer.addSplit("loop:" + totalPixels);

        regionBitmap.setPixels(regionPixels, 0, area.width(), area.minX, area.minY, area.width(), area.height());

        timer.addSplit("setPixels");

        // The cover shows the area as it looked before the fill: white under the current display,
        // clipped to the area. While the animator runs, draw() lays it over the new colour, and
        // animateReveal wears it away.
        if (withAnim) {
            animCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            animPaint.setColor(Color.WHITE);
            animCanvas.drawRect(area_rect, animPaint);
            animCanvas.drawBitmap(displayBitmap, area_rect, area_rect, animPaint);
            animPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            animCanvas.drawBitmap(regionBitmap, area_rect, area_rect, animPaint);
            animPaint.setXfermode(null);

            timer.addSplit("prepareAnimation");
        }

        timer.dumpToLog();
    }

    /**
     * recently fill tasks
     */

    private FillTask findTaskByAreaId(int areaId) {
        // Scans newest first, so this returns the most recent task recorded for the area, or null.
        if (doneTasks.size() == 0) return null;

        //历史列表
        FillTask curr = null;

        for (int j = doneTasks.size() - 1; j >= 0; j--) {
            curr = doneTasks.get(j);
            if (curr.areaIndex == areaId) {
                return curr;
            }
        }
        return null;
    }

    @Override
    public void fill(final FillTask task, boolean autoUndo) {
        runOnFillThread(new Runnable() {
            @Override
            public void run() {
                executeFill(task, autoUndo);
            }
        });
    }

    /**
     * execute fill task
     * @param task 笔刷信息
     * @param autoUndo 自动undo处理
     */
    private synchronized void executeFill(FillTask task, boolean autoUndo) {
        // Synchronized with undo, redo and recordTask, so the task lists and bitmaps are not
        // changed mid-fill. startX/startY are used as area-map coordinates as they are.
        if (task==null) return;

        task.area = findAreaAt(task.startX, task.startY);

        if (task.area==null) return;

        task.areaIndex = task.area.areaIndex;

        FillArea area = task.area;

        if (area == null) {
            return;
        }

        FillTask lastTask = findTaskByAreaId(task.areaIndex);

        TimingLogger logger = new TimingLogger(logTag, "fill()");

        //判断自动undo，纯色或线性渐变重复填充时自动转换为移除笔刷
        if (autoUndo && lastTask != null && (1 == task.type || 2 == task.type)) {
            if (lastTask.type == task.type
                    && lastTask.areaIndex == task.areaIndex
                    && lastTask.color == task.color
                    && lastTask.texture == task.texture) {
                task.type = 100;
            }
        }

        logger.addSplit("beforeBucketFill");

        //带动画填充
        bucketFill(task, true);

        logger.addSplit("doBucketFill");

        //最终合成到显示图片上
        Rect rect = toRect(task.area);
        // Only the box is copied. After DST_IN the merge pixels outside the area are transparent,
        // so the neighbouring colours in the box stay as they were.
        displayCanvas.drawBitmap(mergeBitmap, rect, rect, mergePaint);

        logger.addSplit("merge");
        logger.dumpToLog();

        // The display is updated before prepareBackBuffer copies it, so the new undo state holds
        // this fill.
        recordTask(task);

        invalidateOnMain();

        prepareBackBuffer();

        notifyListeners();
    }

    /**
     * Builds the fill in mergeBitmap: it masks the area, paints by type (2 linear, 3 radial, 100
     * white, anything else solid) and clips to the area. When anim is true it also starts a
     * reveal.
     */
    private void bucketFill(FillTask task, boolean anim) {
        Log.d(logTag, "bucketFill@thread: " + FillerUtils.getThreadName());
        Log.d(logTag, "bucketFill@area: " + task.area);
        prepareAreaMask(task.area, anim);
        switch (task.type) {
            case 2:
                fillLinearGradient(task);
                break;
            case 3:
                fillRadialGradient(task);
                break;
            case 100:
                // 移除：以白色纯色填充
                task.color = Color.WHITE;
                task.texture = null;
                fillSolid(task);
                break;
            default:
                fillSolid(task);
                break;
        }

        Rect r = toRect(task.area);
        // DST_IN keeps merge pixels only where the region mask has alpha, which trims the
        // rectangular paint to the area's shape.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mergeCanvas.drawBitmap(regionBitmap, r, r, fillPaint);
        fillPaint.setXfermode(null);

        // Any reveal still running is stopped, and its cover is discarded when prepareAreaMask
        // redraws animBitmap.
        if (animator != null) {
            animator.cancel();
            animTask = null;
        }

        if (anim) {
            //anim
            animTask = task;
            // Duration in ms is the longer side of the box, clamped: 250x500 gives 500, 100x80
            // gives 400 and 900x300 gives 600. The fill thread has a Looper, so animator updates
            // for these fills arrive on that thread.
            animDuration = Math.max(task.area.width(), task.area.height());
            if (animDuration > 600L)
                animDuration = 600L;
            else if (animDuration < 400L)
                animDuration = 400L;

            animator.setDuration(animDuration);
            animator.start();
        }
    }

    /**
     * Erasures build up frame after frame because animBitmap is not cleared between updates. The
     * radius is the box diagonal, so from any start point inside the box the final frame reaches
     * every corner. A 300x400 box gives 500, and a radius of 250 at fraction 0.5.
     */
    private void animateReveal(float fraction) {
        if (animTask == null) return;

        final FillTask task = animTask;

        final int area_w = task.area.width();
        final int area_h = task.area.height();

        final float radius = (float) Math.sqrt(area_w * area_w + area_h * area_h);

        final float r = fraction * radius;

        if (maskBitmap == null) {
            animPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            animCanvas.drawCircle(task.startX, task.startY, r, animPaint);
            animPaint.setXfermode(null);
        } else {
            // The mask is stretched to a square of side 2r centred on the start point, and its
            // opaque pixels are cut out of the cover.
            int halfSide = (int) r;
            Rect maskDst = new Rect(task.startX - halfSide, task.startY - halfSide, task.startX + halfSide, task.startY + halfSide);
            Rect maskSrc = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

            animPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            animCanvas.drawBitmap(maskBitmap, maskSrc, maskDst, animPaint);
            animPaint.setXfermode(null);
        }

        // Updates may arrive off the main thread, so the redraw is routed through runOnMain.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        //for fill anim
        float fraction = (Float) animation.getAnimatedValue();
        animateReveal(fraction);
    }

    /**
     * Rect right and bottom are exclusive, hence the +1. A box with minX 10 and maxX 19 becomes
     * left 10, right 20, which is 10 pixels wide.
     */
    private Rect toRect(FillArea area) {
        return new Rect(area.minX, area.minY, area.maxX + 1, area.maxY + 1);
    }

    /**
     * Paints the whole bounding box; bucketFill clips it to the area afterwards.
     */
    private void fillSolid(FillTask task) {
        Rect r = toRect(task.area);

        Log.d(logTag, "fillSolid@rect: " + r);

        // The texture is tiled first and the colour is blended over it in OVERLAY mode, so the
        // texture keeps showing through the tint.
        if (task.texture != null) {
            fillPaint.setShader(new BitmapShader(task.texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            mergeCanvas.drawRect(r, fillPaint);
            fillPaint.setShader(null);

            fillPaint.setColor(task.color);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            mergeCanvas.drawRect(r, fillPaint);
            fillPaint.setXfermode(null);
        } else {
            fillPaint.setColor(task.color);
            mergeCanvas.drawRect(r, fillPaint);
        }
    }

    /**
     * Vertical gradient from the top of the box to its middle. Below the middle, CLAMP keeps the
     * plain task colour.
     */
    private void fillLinearGradient(FillTask task) {
        Rect R = toRect(task.area);

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(task.color, hsl);
        float v = 0.95f;
        // Lightness is moved 95% of the way to white. An HSL lightness of 0.4 becomes 0.4+0.6*0.95
        // = 0.97, a near-white tint of the same hue.
        hsl[2] = hsl[2] + (1.0f - hsl[2]) * v;

        int c0 = ColorUtils.HSLToColor(hsl);
        int c1 = task.color;

        LinearGradient grad = new LinearGradient(R.left, R.top, R.left, R.bottom,
                new int[]{c0, c1},
                new float[]{0.0f, 0.5f},
                LinearGradient.TileMode.CLAMP);

        // With a texture, the gradient is blended over the tiled texture in OVERLAY mode rather
        // than replacing it.
        if (task.texture != null) {
            fillPaint.setShader(new BitmapShader(task.texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            mergeCanvas.drawRect(R, fillPaint);

            fillPaint.setShader(grad);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            mergeCanvas.drawRect(R, fillPaint);
            fillPaint.setXfermode(null);
            fillPaint.setShader(null);
        } else {
            fillPaint.setShader(grad);
            mergeCanvas.drawRect(R, fillPaint);
            fillPaint.setShader(null);
        }

    }

    /**
     * Radial variant centred on the start point. Its radius is the box diagonal cut to an int, the
     * light tint sits at the centre, and the full colour is reached at half the radius.
     */
    private void fillRadialGradient(FillTask task) {
        Rect R = toRect(task.area);

        FillArea area = task.area;

        final int area_w = area.width();
        final int area_h = area.height();

        int radius = (int) Math.sqrt(area_w * area_w + area_h * area_h);

        float[] hsl = new float[3];
        ColorUtils.colorToHSL(task.color, hsl);
        float v = 0.95f;
        hsl[2] = hsl[2] + (1.0f - hsl[2]) * v;

        int c0 = ColorUtils.HSLToColor(hsl);
        int c1 = task.color;

        RadialGradient grad = new RadialGradient(task.startX, task.startY, radius,
                new int[]{c0, c1},
                new float[]{0.0f, 0.5f},
                RadialGradient.TileMode.CLAMP);

        if (task.texture != null) {
            fillPaint.setShader(new BitmapShader(task.texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            mergeCanvas.drawRect(R, fillPaint);

            fillPaint.setShader(grad);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            mergeCanvas.drawRect(R, fillPaint);
            fillPaint.setXfermode(null);
            fillPaint.setShader(null);
        } else {
            fillPaint.setShader(grad);
            mergeCanvas.drawRect(R, fillPaint);
            fillPaint.setShader(null);
        }

    }

    private float pointDistance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in radians of the direction from p1 to p2, as given by atan2.
     */
    private float pointAngle(PointF p1, PointF p2) {
        final float dx = p2.x - p1.x;
        final float dy = p2.y - p1.y;

        return (float) Math.atan2(dy, dx);
    }

    /**
     * Points every step along the segment, excluding both ends. From (0,0) to (10,0) with step 3
     * this gives (3,0), (6,0), (9,0); when distance is at most step the list is empty.
     */
    private ArrayList<PointF> interpolatePoints(PointF start, PointF end, float step) {
        ArrayList<PointF> result = new ArrayList<PointF>();

        float angle = pointAngle(start, end);
        float distance = pointDistance(start, end);

        float r = step;

        while (r < distance) {
            float x = start.x + (float) Math.cos(angle) * r;
            float y = start.y + (float) Math.sin(angle) * r;

            result.add(new PointF(x, y));

            r += step;
        }

        return result;
    }

    /**
     * Drains the queue in order, adds each point to the task's point list and stamps the brush
     * centred on it. Hard brushes stamp straight into mergeBitmap. Soft brushes stamp into the
     * alpha buffer, and mergeBitmap is then rebuilt from it in the brush colour.
     */
    private void drawPendingPoints() {
        if (drawingTask == null)
            return;

        if (pendingPoints.size() <= 0) return;

        while (pendingPoints.size() > 0) {
            PointF dot = pendingPoints.remove(0);

            drawingTask.points.add(dot);

            Bitmap bitmap = activeBrush.getBitmap(0.0f);
            brushSrcRect.set(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
            brushDstRect.set(brushSrcRect);
            // Centres the stamp on the point. A 21-pixel bitmap gives a source rect 20 wide, so a
            // point at (100,50) gets its top-left at (90,40).
            brushDstRect.offsetTo((int) (dot.x - brushSrcRect.width() / 2), (int) (dot.y - brushSrcRect.height() / 2));

            if (activeBrush.isSoft()) {
                brushAlphaCanvas.drawBitmap(bitmap, brushSrcRect, brushDstRect, brushPaint);
            } else {
                mergeCanvas.drawBitmap(bitmap, brushSrcRect, brushDstRect, fillPaint);
            }
        }

        // The merge is cleared and redrawn each time: drawing the alpha-only buffer with the
        // colour shader paints brush colour wherever coverage has built up.
        if (activeBrush.isSoft()) {
            mergeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            fillPaint.setShader(brushShader);
            mergeCanvas.drawBitmap(brushAlphaBitmap, 0.0f, 0.0f, fillPaint);
            fillPaint.setShader(null);
        }

        // 仅在区域内绘图时裁剪到区域
        if (2 == drawingTask.spacing) {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mergeCanvas.drawBitmap(regionBitmap, 0.0f, 0.0f, fillPaint);
            fillPaint.setXfermode(null);
        }

        invalidateOnMain();//force update
    }

    /**
     * 一次性执行笔刷任务并直接添加笔刷结果
     * @param task 笔刷信息
     */
    public void finishDraw(final FillTask task) {
        beginDraw(task, false);
        commitDraw();
    }

    @Override
    public void addTask(final FillTask task) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                finishDraw(task);
            }
        });
    }

    /**
     * 开启一次绘图操作
     * @param task 笔刷信息，用于设定笔刷样式
     * @param mapCoords 是否将起点坐标换算为区域图坐标
     */
    public void beginDraw(FillTask task, boolean mapCoords) {
        // Order matters: map the start point, get the brush, reset the soft buffers, then mask or
        // clear the merge, and only then set drawingTask. If the brush is missing, the start point
        // is outside every area in spacing 2, or the mode is unknown, the method returns before
        // drawingTask is set.
        Log.d(logTag, "drawStart()@lineWith: " + task.strokeWidth);

        TimingLogger logger = new TimingLogger(logTag, "drawStart()@" + FillerUtils.getThreadName());

        if (mapCoords) {
            int[] xy = mapToAreaCoords(task.startX, task.startY);
            task.startX = xy[0];
            task.startY = xy[1];
        }

        Brush brush = Brush.obtain(task.materialName, task.strokeWidth, task.color);

        if (brush == null) {
            Log.e(logTag, "brush not found or create brush failed. " + task.materialName);
            return;
        }

        if (brush.isSoft()) {
            // Writes the brush colour into the 1x1 shader bitmap and clears the coverage left by
            // the previous stroke.
            shaderCanvas.drawColor(brush.getColor());
            brushShader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            brushAlphaCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        logger.addSplit("getBrush");

        if (2 == task.spacing) {
            //常规区域绘图，只绘制区域内内容，针对区域进行定制化
            FillArea a = findAreaAt(task.startX, task.startY);

            if (a == null) {
                return;
            }

            task.area = a;
            task.areaIndex = a.areaIndex;

            // Clears the merge and builds the region mask that drawPendingPoints clips against.
            prepareAreaMask(a, false);
        } else if (1 == task.spacing) {
            //允许所有区域绘图
            mergeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            Log.e(logTag, "Unknown draw mode: " + task.spacing);
            return;
        }

        logger.addSplit("prepare");

        // A fresh point list; drawPendingPoints adds every stamped point to it.
        task.points = new ArrayList<PointF>();
        this.drawingTask = task;
        this.activeBrush = brush;
        this.lastPoint = null;
        pendingPoints.clear();

        logger.dumpToLog();

        //初始化
        addDrawPoint(task.startX, task.startY, false);
    }

    /**
     * Stamps points spaced about one brush ratio apart. If the ratio is 4, a move from (0,0) to
     * (10,0) stamps (4,0) and (8,0) and leaves lastPoint at (8,0). Moves to (11,0) then (10,0) add
     * 3 and 2 to the running total, and the total of 5 stamps (10,0).
     */
    public void addDrawPoint(int dot_x, int dot_y, boolean mapCoords) {
        if (this.drawingTask == null)
            return;

        PointF point = new PointF(dot_x, dot_y);
        if (mapCoords) {
            int[] xy = mapToAreaCoords(dot_x, dot_y);
            point.x = xy[0];
            point.y = xy[1];
        }

        //normal
        if (lastPoint == null) {
            //init
            this.lastPoint = point;
            pendingPoints.add(point);
            drawPendingPoints();//update
            distanceAccum = 0;
        } else if (pointDistance(lastPoint, point) > activeBrush.getRatio()) {
            ArrayList<PointF> inters = interpolatePoints(this.lastPoint, point, activeBrush.getRatio());
            if (inters.size() > 0) {
                pendingPoints.addAll(inters);
                //last point is cursor point
                this.lastPoint = inters.get(inters.size() - 1);
                drawPendingPoints();//update
                distanceAccum = 0;
            }
        } else {
            // Each short move is measured from the same anchor, not from the previous touch, until
            // the total passes the ratio.
            distanceAccum += pointDistance(this.lastPoint, point);
            if (distanceAccum > activeBrush.getRatio()) {
                pendingPoints.add(point);
                this.lastPoint = point;
                drawPendingPoints();//update
                distanceAccum = 0;
            }
        }
    }

    /**
     * The merge is copied at the origin because a free stroke can reach anywhere on the map. The
     * snapshot is posted to the fill thread, so it runs after fills already queued and sees this
     * stroke on the display.
     */
    public void commitDraw() {
        if (drawingTask == null)
            return;

        //合并显示
        displayCanvas.drawBitmap(mergeBitmap, 0.0f, 0.0f, mergePaint);

        recordTask(drawingTask);

        invalidateOnMain();

        runOnFillThread(new Runnable() {
            @Override
            public void run() {
                prepareBackBuffer();
                notifyListeners();
            }
        });

        //reset
        this.drawingTask = null;
        this.lastPoint = null;
        this.activeBrush = null;
    }

    /**
     * A stroke with more than 10 recorded points is kept, as if it had been ended. A shorter one
     * is dropped, and the display and task lists are left unchanged.
     */
    public void abortDraw() {
        if (drawingTask == null) return;

        if (this.drawingTask.points.size() > 10) {
            commitDraw();
        } else {
            this.lastPoint = null;
            this.drawingTask = null;
            this.activeBrush = null;
        }
    }

    @Override
    public void drawStart(final FillTask task, final boolean mapCoords) {
        // All four stroke entry points post to the main thread, so beginDraw, addDrawPoint and
        // commitDraw run there in call order.
        runOnMain(new Runnable() {
            public void run() {
                beginDraw(task, mapCoords);
            }
        });
    }

    @Override
    public void drawAddPoint(final int x, final int y, final boolean mapCoords) {
        runOnMain(new Runnable() {
            public void run() {
                addDrawPoint(x, y, mapCoords);
            }
        });
    }

    @Override
    public void drawEnd() {
        runOnMain(new Runnable() {
            public void run() {
                commitDraw();
            }
        });
    }

    @Override
    public void drawCancel() {
        Log.d(logTag, "drawCancel()");

        runOnMain(new Runnable() {
            public void run() {
                abortDraw();
            }
        });
    }

    /**
     * The start point is mapped once here, and fastFillAddPoint is then called with mapping off.
     * That call runs inline when this method is already on the fill thread.
     */
    public void beginFastFill(FillTask task, boolean mapCoords) {
        if (mapCoords) {
            int[] xy = mapToAreaCoords(task.startX, task.startY);
            task.startX = xy[0];
            task.startY = xy[1];
        }

        task.mode = new Random().nextInt();//record tasks with same mode

        fastFilledAreas = new SparseArray<FillArea>();
        fastFillTask = task;
        // Every per-area task is made with copy() from this template. Undo and redo move
        // neighbouring tasks with a matching non-zero mode as one step, so a gesture's tasks go
        // together with the gesture's single snapshot.
        fastFillTask.mode = (int) Math.round(Math.random() * 10000);//开启一组快速涂色
        fastFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        fastFillAddPoint(task.startX, task.startY, false);
    }

    /**
     * Fills each new area touched during the gesture once; further points in an area already
     * filled are ignored. The task is recorded before its fill, and the result goes only to
     * fastFillBitmap, so the display stays unchanged until commit.
     */
    public synchronized void addFastFillPoint(int dot_x, int dot_y, boolean mapCoords) {
        if (fastFillTask == null) return;

        if (mapCoords) {
            int[] xy = mapToAreaCoords(dot_x, dot_y);
            dot_x = xy[0];
            dot_y = xy[1];
        }

        FillArea area = findAreaAt(dot_x, dot_y);

        if (area == null) {
            Log.d(logTag, "can't find area@" + new Point(dot_x, dot_y).toString());
            return;
        }

        if (fastFilledAreas.get(area.areaIndex) != null) {
            Log.d(logTag, "fastFillAddPoint@ already filled.");
            return; // add point to already filled area, ignored.
        }

        // task.area must be set before recordTask, which copies its areaIndex into the task.
        FillTask task = fastFillTask.copy();
        task.startX = dot_x;
        task.startY = dot_y;
        task.area = area;

        //record to task
        recordTask(task);

        Log.d(logTag, "fill task: " + task.toString());

        bucketFill(task, false);

        fastFilledAreas.put(area.areaIndex, area);

        Rect r = toRect(area);
        // Copies just this area's box of the clipped merge; fastFillBitmap keeps the areas filled
        // earlier.
        fastFillCanvas.drawBitmap(mergeBitmap, r, r, fastFillPaint);

        invalidateOnMain();
    }

    /**
     * The whole overlay is copied onto the display, and one snapshot covers every area of the
     * gesture. Clearing fastFillTask makes draw() stop showing the overlay.
     */
    public void commitFastFill() {
        if (fastFillTask == null) return;

        displayCanvas.drawBitmap(fastFillBitmap, 0.0f, 0.0f, mergePaint);

        invalidateOnMain();

        runOnFillThread(new Runnable() {
            @Override
            public void run() {
                prepareBackBuffer();
                notifyListeners();
            }
        });

        fastFilledAreas = null;
        fastFillTask = null;
    }

    public synchronized void abortFastFill() {
        if (fastFillTask == null || fastFilledAreas == null) {
            return;
        }

        // The overlay is kept only when more than one area was filled. Otherwise it is dropped, the
        // display is left unchanged and the one task recorded for it is removed.
        if (fastFilledAreas.size() > 1) {
            commitFastFill();
        } else if (fastFilledAreas.size() == 1) {
            doneTasks.remove(doneTasks.size() - 1);
        }

        // Clearing the state is what hides fastFillBitmap in draw(), whichever branch ran above.
        fastFilledAreas = null;
        fastFillTask = null;

        invalidateOnMain();
    }

    @Override
    public void fastFillStart(final FillTask task, final boolean mapCoords) {
        Log.d(logTag, "fastFillStart()");

        // The fast-fill entry points post to the fill thread, so a gesture stays in order with
        // bucket fills from fill().
        runOnFillThread(new Runnable() {
            public void run() {
                beginFastFill(task, mapCoords);
            }
        });
    }

    @Override
    public void fastFillAddPoint(final int x, final int y, final boolean mapCoords) {
        Log.d(logTag, "fastFillAddPoint()");

        runOnFillThread(new Runnable() {
            public void run() {
                addFastFillPoint(x, y, mapCoords);
            }
        });
    }

    @Override
    public void fastFillEnd() {
        Log.d(logTag, "fastFillEnd()");

        runOnFillThread(new Runnable() {
            public void run() {
                commitFastFill();
            }
        });
    }

    @Override
    public void fastFillCancel() {
        Log.d(logTag, "fastFillCancel()");

        runOnFillThread(new Runnable() {
            public void run() {
                abortFastFill();
            }
        });
    }

    @Override
    public void setMaskBitmap(Bitmap bitmap) {
        // Passing null brings back the circular reveal in animateReveal.
        this.maskBitmap = bitmap;
    }

    @Override
    public ArrayList<FillTask> getTasks() {
        // Returns the live list, not a copy; recordTask, undo, redo and setTasks change or replace
        // it.
        return doneTasks;
    }

    @Override
    public void setTasks(ArrayList<FillTask> tasks) {
        Log.d(logTag, "setTasklist@start");

        if (tasks== null) {
            Log.d(logTag, "setTasklist@task list is empty...");
            return;
        }

        ArrayList<FillTask> list = new ArrayList<FillTask>();

        for (FillTask task : tasks) {
            task.area=getAreaById(task.areaIndex);
            list.add(task);
        }

        Log.d(logTag, "setTasklist@total restored tasks: " + list.size());

        doneTasks = list;
    }

    @Override
    public void setCallback(Refreshable callback) {
        // Null and duplicate listeners (by equals) are ignored.
        if (callback == null) return;
        if (listeners.indexOf(callback) >= 0) return;

        listeners.add(callback);
    }

    private void notifyListeners() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Refreshable listener : listeners) {
                    listener.refresh();
                }
            }
        });
    }

    @Override
    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    @Override
    public int[] mapToAreaCoords(int x, int y) {
        final int mappedX = (int) Math.floor(x * scale);
        final int mappedY = (int) Math.floor(y * scale);

        return new int[]{mappedX, mappedY};
    }

    /**
     * Any new task empties the redo task list. The redo snapshots are moved back to the pool
     * separately, in prepareBackBuffer.
     */
    private synchronized void recordTask(FillTask task) {
        if (task.area != null) {
            task.areaIndex = task.area.areaIndex;
        }

        doneTasks.add(task);
        undoneTasks.clear();
    }

    @Override
    public int getUndoCount() {
        // The last undo bitmap is the current state, so 3 stored snapshots give 2 undo steps.
        return undoBitmaps.size() - 1;
    }

    @Override
    public int getRedoCount() {
        return redoBitmaps.size();
    }

    /**
     * Takes a free bitmap first. When the pool is empty it reuses the oldest undo snapshot, which
     * drops the earliest history step, and it returns null when both lists are empty.
     */
    private synchronized Bitmap obtainPooledBitmap() {
        if (bitmapPool.size() > 0) {
            return bitmapPool.remove(0);
        }

        if (undoBitmaps.size() > 0) {
            return undoBitmaps.remove(0);
        }

        return null;
    }

    /**
     * A new state makes the redo snapshots unreachable, so they go back to the pool. The current
     * display is then copied into a free bitmap and appended as the newest undo state; if no
     * bitmap is free, no state is added.
     */
    private synchronized void prepareBackBuffer() {
        //可重用列表
        Bitmap buf;

        //清理redo操作记录，重新开启undo记录
        while (redoBitmaps.size() > 0) {
            buf = redoBitmaps.remove(0);
            bitmapPool.add(buf);
            undoneTasks.clear();
        }

        buf = obtainPooledBitmap();

        if (buf == null) return;

        Canvas canvas = new Canvas(buf);
        // Cleared first because a reused bitmap still holds old pixels, and source-over would not
        // remove them where the display is transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(displayBitmap, 0.0f, 0.0f, getPaint());
        undoBitmaps.add(buf);
    }

    @Override
    public synchronized void redo() {
        if (getRedoCount() > 0) {
            FillTask r;

            if (undoneTasks.size() > 0) {
                r = undoneTasks.remove(0);

                doneTasks.add(r);

                if (0 != r.mode) {
                    final int mode = r.mode;

                    while (undoneTasks.size() > 0) {
                        r = undoneTasks.get(0);
                        if (r != null && r.mode == mode) {
                            undoneTasks.remove(r);
                            doneTasks.add(r);
                        } else {
                            break;
                        }
                    }
                }
            }

            Bitmap buf = redoBitmaps.remove(0);
            undoBitmaps.add(buf);

            displayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            displayCanvas.drawBitmap(buf, 0.0f, 0.0f, mergePaint);
            invalidateSelf();
            notifyListeners();
        }
    }

    @Override
    public synchronized void undo() {
        if (getUndoCount() > 0) {
            //获取删除的缓冲区，用来重做
            FillTask r;

            if (doneTasks.size() > 0) {
                r = doneTasks.remove(doneTasks.size() - 1);
                undoneTasks.add(0, r);

                if (0 != r.mode) {
                    final int mode = r.mode;

                    while (doneTasks.size() > 0) {
                        r = doneTasks.get(doneTasks.size() - 1);
                        if (r != null && mode == r.mode) {
                            doneTasks.remove(r);
                            undoneTasks.add(0, r);
                        } else {
                            break;
                        }
                    }
                }
            }

            Bitmap buf = undoBitmaps.remove(undoBitmaps.size() - 1);
            redoBitmaps.add(0, buf);

            buf = undoBitmaps.get(undoBitmaps.size() - 1);

            // Clearing first makes transparent pixels in the restored snapshot replace the current
            // colours instead of showing them through.
            displayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            displayCanvas.drawBitmap(buf, 0.0f, 0.0f, mergePaint);
            invalidateSelf();
            notifyListeners();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        getPaint().setColor(Color.WHITE);
        canvas.drawRect(dstRect, getPaint());
        canvas.drawBitmap(displayBitmap, srcRect, dstRect, getPaint());

        if (fastFillTask != null) { //if in fast fill state
            canvas.drawBitmap(fastFillBitmap, srcRect, dstRect, getPaint());
        }

        if (drawingTask != null) {//常规图案查看
            canvas.drawBitmap(mergeBitmap, srcRect, dstRect, getPaint());
        }

        if (animator != null && animator.isRunning()) {
            canvas.drawBitmap(animBitmap, srcRect, dstRect, getPaint());
        }
        super.draw(canvas);
    }

    @Override
    public Bitmap getPreviewBitmap() {
        Bitmap buf = obtainPooledBitmap();

        if (buf == null) {
            return null;
        }

        Canvas canvas = new Canvas(buf);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.WHITE);

        Rect src = new Rect();
        Rect dst = new Rect();

        src.set(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight());
        dst.set(0, 0, buf.getWidth(), buf.getHeight());


        canvas.drawRect(dst, bgPaint);
        canvas.drawBitmap(displayBitmap, src, dst, bgPaint);

        src.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());

        canvas.drawBitmap(baseBitmap, src, dst, bgPaint);

        return buf;
    }

    @Override
    public void takeSnapshot() {
        // The previous snapshot goes back to the pool before a new one is taken.
        if (snapshot != null) releaseSnapshot();

        snapshot = getPreviewBitmap();
    }

    @Override
    public synchronized void releaseSnapshot() {
        bitmapPool.add(snapshot);
        snapshot = null;
    }

    @Override
    public int pickColor(int x, int y) {
        if (snapshot == null) return 0;

        int[] xy = mapToAreaCoords(x, y);
        x = xy[0];
        y = xy[1];

        if (x < 0 || x >= width || y < 0 || y >= height) return 0;

        Log.d(logTag, "pickColor: x=" + x + ", y=" + y);

        return snapshot.getPixel(x, y);
    }

    @Override
    public synchronized void close() {
        try {
            while (undoBitmaps.size() > 0) {
                Bitmap temp = undoBitmaps.remove(0);
                FillerUtils.recycle(temp);
            }

            while (redoBitmaps.size() > 0) {
                Bitmap temp = redoBitmaps.remove(0);
                FillerUtils.recycle(temp);
            }

            while (bitmapPool.size() > 0) {
                Bitmap bitmap = bitmapPool.remove(0);
                FillerUtils.recycle(bitmap);
            }

            FillerUtils.recycle(animBitmap);
            FillerUtils.recycle(regionBitmap);
            FillerUtils.recycle(mergeBitmap);
            FillerUtils.recycle(fastFillBitmap);
            FillerUtils.recycle(brushAlphaBitmap);
            FillerUtils.recycle(snapshot);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
