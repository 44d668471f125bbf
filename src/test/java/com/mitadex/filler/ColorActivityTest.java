/*
 * Drives ColorActivity end to end under Robolectric with native graphics. start sets up what the
 * host would, and opens the screen through the intent its own start method sends. The helpers then
 * turn image coordinates into touches on the PhotoView, so tests can check fills, gradients,
 * textures, the brush, fast fill, undo and redo, the palette and shade slider, the long-press
 * picker, zoom and pan, saving and back. Results are read as pixels of the filler's display
 * bitmap. Each gesture helper calls TestSupport.settle before results are read, and tearDown
 * resets shared state after every test.
 */
package com.mitadex.filler;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.mitadex.book.TestSupport;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.book.service.ColorService;
import com.mitadex.book.utils.FilePaths;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.photoview.PhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coloring screen as the app opens it (ColorActivity.start), touched on its PhotoView with
 * MotionEvents at view points computed from the image matrix. Page pumpkin_01: a ring of line art,
 * area A inside it and area B outside.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorActivityTest {
    private static final int RED = 0xFFF7412C; // first colour of the default palette
    /**
     * Kept so a test can drive the lifecycle after open, such as pausing and stopping before
     * opening another page.
     */
    private ActivityController<ColorActivity> controller;
    /**
     * Set on each ACTION_DOWN and reused by later moves and the up, so all events of one gesture
     * share a down time.
     */
    private long downTime;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** The host's part: storage mounted, the service the application asked for, then the screen. */
    public static ActivityController<ColorActivity> start(String rawId) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the application's service start but does not run it, so the recorded
        // intent is used to create ColorService unless an instance already exists.
        Intent service = shadowOf(app).getNextStartedService();
        if (ColorService.getInstance() == null) Robolectric.buildService(ColorService.class, service).create();
        // start is called on a plain host activity, and the intent it sent is read back and built
        // into the real screen, so the screen gets exactly the extras the app passes.
        ColorActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), rawId, "from_normal_list");
        ActivityController<ColorActivity> controller = Robolectric.buildActivity(ColorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        TestSupport.settle();
        return controller;
    }

    private ColorActivity open(String rawId) throws Exception {
        controller = start(rawId);
        return controller.get();
    }

    /** A one-finger event on the PhotoView at image point (x, y). */
    private void touch(ColorActivity a, int action, float x, float y) {
        PhotoView view = a.photoView;
        float[] p = {x, y};
        // The image matrix maps image points into the view's content area; padding is added
        // afterwards, because touch coordinates are measured from the view's own edge.
        view.getImageMatrix().mapPoints(p);
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                p[0] + view.getPaddingLeft(), p[1] + view.getPaddingTop(), 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the pool only after dispatch has finished with it.
        e.recycle();
    }

    private void tap(ColorActivity a, float x, float y) throws Exception {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
        TestSupport.settle();
    }

    /** Drags in small steps through the given image points. */
    private void drag(ColorActivity a, float[]... points) throws Exception {
        touch(a, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            // Each segment is split into ten moves at tenths of the way, starting past its first
            // point; from (100,100) to (10,100) the first move lands at (91,100).
            for (int s = 1; s <= 10; s++) {
                touch(a, MotionEvent.ACTION_MOVE, points[i - 1][0] + (points[i][0] - points[i - 1][0]) * s / 10,
                        points[i - 1][1] + (points[i][1] - points[i - 1][1]) * s / 10);
            }
        }
        float[] last = points[points.length - 1];
        touch(a, MotionEvent.ACTION_UP, last[0], last[1]);
        TestSupport.settle();
    }

    private static int pixel(ColorActivity a, int x, int y) {
        // Coordinates are in the display bitmap, which the first test shows is 200 px wide, not in
        // screen pixels; unfilled pixels read 0.
        return a.filler.getDisplayBitmap().getPixel(x, y);
    }

    public static Dialog dialog(ColorActivity a, String tag) {
        DialogFragment fragment = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, so tests can assert that a dialog never came
        // up.
        return fragment == null ? null : fragment.getDialog();
    }

    private static void closeGuide(ColorActivity a, boolean dontShowAgain) throws Exception {
        Dialog guide = dialog(a, "UserGuideFragment");
        ((CheckBox) guide.findViewById(R.id.not_show_cb)).setChecked(dontShowAgain);
        guide.findViewById(R.id.closeBtn).performClick();
        TestSupport.settle();
    }

    private static void chooseFillType(ColorActivity a, int id) throws Exception {
        // Opens the fill menu, clicks the item by id, and settles before the caller reads
        // fillType.
        a.fillMenuButton.getMenuButton().performClick();
        a.findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void openingAPageLoadsItsRawAndMapAndShowsIt() throws Exception {
        ColorActivity a = open("pumpkin_01");
        assertSame(a.filler, a.photoView.getDrawable());
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        assertEquals(200, a.filler.getDisplayBitmap().getWidth()); // the 400px map, read at half size
        // A line pixel of the raw shows dark on the screen, the empty area white.
        Bitmap raw = a.fillerData.getRaw();
        int lineX = 0;
        while (Color.alpha(raw.getPixel(lineX, 100)) < 200) lineX++;
        Bitmap screen = TestSupport.screenshot(a, "color_page");
        // The half-pixel offset aims at the middle of that pixel, so the mapped screen point falls
        // inside it rather than on an edge.
        float[] line = {lineX + 0.5f, 100.5f}, inside = {100, 100};
        a.photoView.getImageMatrix().mapPoints(line);
        a.photoView.getImageMatrix().mapPoints(inside);
        int top = a.photoView.getPaddingTop(), left = a.photoView.getPaddingLeft();
        // The line pixel only needs a red channel under 100, since scaling may blend it, while the
        // empty area must be exactly white.
        assertTrue(Color.red(screen.getPixel((int) line[0] + left, (int) line[1] + top)) < 100);
        assertEquals(Color.WHITE, screen.getPixel((int) inside[0] + left, (int) inside[1] + top));
    }

    @Test
    public void aScreenRestoredBeforeTheServiceWithItsPaletteEditedShorterStillOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The last colour was the sixth; the palette shown first is now a custom one of three.
        PreferenceStore.setColorWheelLastIndexInGroup(app, 5);
        // The group gets three blue colours and is saved; the test expects the panel to show
        // exactly those three.
        ColorGroup mine = ColorGroupRepository.getInstance().obtainGroup("", 9);
        for (int i = 0; i < 3; i++) mine.setColor(i, Color.BLUE);
        ColorGroupRepository.getInstance().saveGroup(mine);
        // A new process resumes the screen before the service that AppEx asked for is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ColorActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "pumpkin_01", "from_normal_list");
        ColorActivity a = Robolectric.buildActivity(ColorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        assertNotNull(a.filler);
        // The stored index 5 lies past the three colours, so the screen must fall back to the
        // first colour and select it.
        assertEquals(3, a.colorsPanel.getChildCount());
        assertTrue(a.colorsPanel.getChildAt(0).isSelected());
    }

    @Test
    public void aMissingPageIsReportedAndClosesTheScreen() throws Exception {
        ColorActivity a = open("no_such_page");
        assertTrue(a.isFinishing());
        // Only the presence of a toast is checked, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(a.filler);
    }

    @Test
    public void aTapFillsOnlyItsAreaAndTheSameColourAgainClearsIt() throws Exception {
        ColorActivity a = open("pumpkin_01");
        tap(a, 100, 100);
        // Following the class comment, (100,100) and (100,140) lie in area A, while (10,10) and
        // (190,190) lie in area B, which stays transparent.
        assertEquals(RED, pixel(a, 100, 100));
        assertEquals(RED, pixel(a, 100, 140));
        assertEquals(0, pixel(a, 10, 10));
        assertEquals(0, pixel(a, 190, 190));
        // A second tap in area A with the same red, at another point, clears the area; a cleared
        // area then reads white rather than the 0 of one never filled.
        tap(a, 100, 140);
        assertEquals(Color.WHITE, pixel(a, 100, 100));
        assertEquals(0, pixel(a, 10, 10));
    }

    @Test
    public void theFillTypeMenuGivesLinearAndRadialGradients() throws Exception {
        ColorActivity a = open("pumpkin_01");
        chooseFillType(a, R.id.fab_fill_linear);
        // The linear item sets fillType 2; the later tests show radial sets 3 and the brush 4.
        assertEquals(2, a.fillType);
        assertFalse(a.fillMenuButton.isOpened());
        tap(a, 10, 10);
        // Light tint at the top of area B, the pure colour from its middle down.
        assertTrue(Color.green(pixel(a, 100, 1)) > 200);
        assertEquals(RED, pixel(a, 100, 190));
        assertEquals(0, pixel(a, 100, 100));

        chooseFillType(a, R.id.fab_fill_radial);
        tap(a, 100, 100);
        // Light at the tap, darker outwards alike on every side.
        int centre = pixel(a, 100, 100), above = pixel(a, 100, 50), below = pixel(a, 100, 150);
        // The centre's green must be more than 40 above that of the point 50 px higher, and the
        // points above and below may differ by at most 3, so the gradient is centred on the tap.
        assertTrue(Color.green(centre) > Color.green(above) + 40);
        assertEquals(Color.green(above), Color.green(below), 3);
        // A radial fill is not cleared by the same colour again; it is filled again.
        tap(a, 100, 100);
        assertEquals(centre, pixel(a, 100, 100));
        // Tasks so far are the linear fill, the first radial fill and this one; the third has type
        // 3, so the repeat was added, not cleared.
        assertEquals(3, a.filler.getTasks().get(2).type);
    }

    @Test
    public void aChosenTextureFillsUnderTheColourAndNoTextureClearsIt() throws Exception {
        ColorActivity a = open("pumpkin_01");
        // The texture button opens a bottom sheet whose grid cells are clicked directly; each
        // click is settled so the sheet is shown and the choice is applied before the next read.
        a.findViewById(R.id.iv_texture).performClick();
        TestSupport.settle();
        RecyclerView grid = dialog(a, "TextureBottomSheetFragment").findViewById(R.id.textures_recycler_view);
        grid.getChildAt(1).performClick(); // the first texture; cell 0 is "no texture"
        TestSupport.settle();
        assertNotNull(a.textureBitmap);
        tap(a, 100, 100);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Forty pixels across the fill must hold more than one colour, so the texture shows, and
        // none of them may be transparent.
        for (int x = 80; x < 120; x++) colours.add(pixel(a, x, 100));
        assertTrue(colours.size() > 1);
        assertFalse(colours.contains(0));
        // The task holds the very bitmap object the screen chose.
        assertSame(a.textureBitmap, a.filler.getTasks().get(0).texture);

        a.findViewById(R.id.iv_texture).performClick();
        TestSupport.settle();
        grid = dialog(a, "TextureBottomSheetFragment").findViewById(R.id.textures_recycler_view);
        // Cell 0 clears the texture, so a fill in area B is plain red over a 40-pixel run.
        grid.getChildAt(0).performClick();
        TestSupport.settle();
        assertNull(a.textureBitmap);
        tap(a, 10, 10);
        for (int x = 0; x < 40; x++) assertEquals(RED, pixel(a, x, 10));
    }

    @Test
    public void theChosenTextureIsBackWhenTheScreenOpensAgain() throws Exception {
        ColorActivity a = open("pumpkin_01");
        a.findViewById(R.id.iv_texture).performClick();
        TestSupport.settle();
        ((RecyclerView) dialog(a, "TextureBottomSheetFragment").findViewById(R.id.textures_recycler_view))
                .getChildAt(2).performClick();
        TestSupport.settle();
        // The first screen is only paused and stopped before a second screen opens on another
        // page, and that second screen must start with a texture set.
        controller.pause().stop();
        assertNotNull(open("pumpkin_02").textureBitmap);
    }

    @Test
    public void fastFillFillsEachAreaADragCrossesAndShowsItsGuideTheFirstTime() throws Exception {
        ColorActivity a = open("pumpkin_01");
        a.findViewById(R.id.action_slide_to_color).performClick();
        TestSupport.settle();
        assertTrue(a.fastFillMode);
        // The first switch into fast fill shows its guide; it is closed with "don't show again"
        // checked, which the end of the test relies on.
        assertTrue(dialog(a, "UserGuideFragment").isShowing());
        closeGuide(a, true);

        // One drag goes from area A out across the ring into area B, and both areas, including the
        // far corner (190,190), must end up red.
        drag(a, new float[]{100, 100}, new float[]{10, 100});
        assertEquals(RED, pixel(a, 100, 100));
        assertEquals(RED, pixel(a, 10, 10));
        assertEquals(RED, pixel(a, 190, 190));
        // One slide is one step: a single undo takes both areas back.
        a.findViewById(R.id.action_undo).performClick();
        TestSupport.settle();
        assertEquals(0, pixel(a, 100, 100));
        assertEquals(0, pixel(a, 10, 10));
        assertEquals(0, a.filler.getTasks().size());

        a.findViewById(R.id.action_slide_to_color).performClick(); // off
        a.findViewById(R.id.action_slide_to_color).performClick(); // on again: no guide now
        TestSupport.settle();
        assertNull(dialog(a, "UserGuideFragment"));
    }

    @Test
    public void theBrushPaintsInsideItsStartAreaAndThePopupSetsItsSize() throws Exception {
        ColorActivity a = open("pumpkin_01");
        a.findViewById(R.id.brush_iv).performClick();
        TestSupport.settle();
        // The brush sets fillType 4 and puts the PhotoView in draw mode, so drags paint rather
        // than pan.
        assertEquals(4, a.fillType);
        assertEquals(PhotoView.ViewMode.MODE_DRAW, a.photoView.getMode());
        closeGuide(a, true);

        a.findViewById(R.id.brush_iv).performClick(); // a second tap opens the size popup
        TestSupport.settle();
        assertTrue(a.brushPopup.isShowing());
        // Progress 5 gives a brush size of 120.
        a.brushSeekBar.setProgress(5);
        assertEquals(120, a.brushSize);
        a.brushPopup.dismiss();

        // From inside the ring out across it: paint stays in area A.
        drag(a, new float[]{100, 100}, new float[]{5, 100});
        Bitmap display = a.filler.getDisplayBitmap();
        // top starts at the highest row value and bottom at the lowest, so the first painted pixel
        // sets both.
        int top = 200, bottom = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (display.getPixel(x, y) == 0) continue;
                // Every painted pixel must lie between x 20 and 180, inside the ring, though the
                // drag ran on to x 5.
                assertTrue(x > 20 && x < 180);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        assertTrue("painted " + top + ".." + bottom, bottom - top > 90); // wider than the 80px default
        // The whole stroke is stored as one task of type 4.
        assertEquals(1, a.filler.getTasks().size());
        assertEquals(4, a.filler.getTasks().get(0).type);
    }

    @Test
    public void inBrushModeFastFillIsIgnoredAndTheMenuButtonGoesBackToTheLastFillType() throws Exception {
        ColorActivity a = open("pumpkin_01");
        chooseFillType(a, R.id.fab_fill_radial);
        a.findViewById(R.id.brush_iv).performClick();
        TestSupport.settle();
        // The guide is closed without "don't show again", so neither guide is marked as seen for
        // the check further down.
        closeGuide(a, false);
        // In brush mode the fast-fill button is hidden, and a click on it leaves fast fill off.
        assertEquals(View.GONE, a.findViewById(R.id.action_slide_to_color).getVisibility());
        a.findViewById(R.id.action_slide_to_color).performClick();
        assertFalse(a.fastFillMode);
        // While the brush is active, the menu button does not open the menu; it restores the
        // radial type (3) chosen before and returns the view to normal mode.
        a.fillMenuButton.getMenuButton().performClick();
        assertEquals(3, a.fillType);
        assertFalse(a.fillMenuButton.isOpened());
        assertEquals(PhotoView.ViewMode.MODE_NORMAL, a.photoView.getMode());
        // Then fast fill, with neither guide marked as seen: its own guide comes up.
        a.findViewById(R.id.action_slide_to_color).performClick();
        TestSupport.settle();
        assertTrue(a.fastFillMode);
        assertEquals(PhotoView.ViewMode.MODE_DRAW, a.photoView.getMode());
        assertTrue(dialog(a, "UserGuideFragment").isShowing());
        assertEquals("guide_type_fast_fill", a.getSupportFragmentManager().findFragmentByTag("UserGuideFragment")
                .getArguments().getString("user_guide_type"));
    }

    @Test
    public void undoAndRedoStepBackAndForthThroughFills() throws Exception {
        ColorActivity a = open("pumpkin_01");
        tap(a, 100, 100);
        a.colorsPanel.getChildAt(5).performClick();
        // The sixth palette colour is read back from currentColor rather than assumed.
        int blue = a.currentColor;
        tap(a, 10, 10);
        View undo = a.findViewById(R.id.action_undo), redo = a.findViewById(R.id.action_redo);

        undo.performClick();
        TestSupport.settle();
        assertEquals(RED, pixel(a, 100, 100));
        assertEquals(0, pixel(a, 10, 10));
        undo.performClick();
        undo.performClick(); // nothing left to undo
        TestSupport.settle();
        assertEquals(0, pixel(a, 100, 100));
        assertEquals(0, a.filler.getTasks().size());

        redo.performClick();
        TestSupport.settle();
        assertEquals(RED, pixel(a, 100, 100));
        assertEquals(0, pixel(a, 10, 10));
        redo.performClick();
        TestSupport.settle();
        assertEquals(blue, pixel(a, 10, 10));
        assertEquals(2, a.filler.getTasks().size());

        // A new fill after an undo drops what could be redone.
        undo.performClick();
        tap(a, 190, 10);
        redo.performClick();
        TestSupport.settle();
        // The tap at (190,10) dropped the undone step, so the redo finds nothing.
        assertEquals(0, a.filler.getRedoCount());
        // (10,10) is blue again, now from the new fill at (190,10) in the same area B, made in the
        // colour still selected.
        assertEquals(blue, pixel(a, 10, 10));
        assertEquals(2, a.filler.getTasks().size());
    }

    @Test
    public void thePaletteAndTheShadeSliderPickTheColourOfTheNextFill() throws Exception {
        ColorActivity a = open("pumpkin_01");
        ColorView orange = (ColorView) a.colorsPanel.getChildAt(1);
        orange.performClick();
        assertTrue(orange.isSelected());
        assertFalse(a.colorsPanel.getChildAt(0).isSelected());
        tap(a, 100, 100);
        assertEquals(orange.getColor(), pixel(a, 100, 100));

        TestSupport.screenshot(a, "color_palette"); // lays out the slider's track as drawn
        ColorSeekBar bar = a.colorSeekBar;
        long t = SystemClock.uptimeMillis();
        // 70% across the bar is right of its middle; a down and an up there with no movement set
        // the shade.
        float x = bar.getWidth() * 0.7f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        int shade = a.currentColor;
        assertNotEquals(orange.getColor(), shade);
        float[] base = new float[3], dark = new float[3];
        android.support.v4.graphics.ColorUtils.colorToHSL(orange.getColor(), base);
        android.support.v4.graphics.ColorUtils.colorToHSL(shade, dark);
        assertTrue(dark[2] < base[2]); // right of the middle is darker
        tap(a, 10, 10);
        assertEquals(shade, pixel(a, 10, 10));

        // A thumb drag shows the shade's indicator; a cancelled drag takes it away.
        java.lang.reflect.Field field = ColorSeekBar.class.getDeclaredField("indicatorView");
        field.setAccessible(true);
        View indicator = (View) field.get(bar);
        // The bar is drawn once before thumbRect is read, so that the drag below starts on the
        // thumb.
        bar.draw(new android.graphics.Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        x = bar.thumbRect.centerX();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        // Idling 200 ms lets delayed main-looper work run before the indicator is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(indicator.getParent());
        // The cancel must detach the indicator at once, with no idling between the event and the
        // check.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_CANCEL, x - 100, y, 0));
        assertNull(indicator.getParent());
    }

    @Test
    public void aLongPressPicksTheColourUnderTheFingerAndReleasesItsSnapshot() throws Exception {
        ColorActivity a = open("pumpkin_01");
        a.colorsPanel.getChildAt(3).performClick();
        int green = a.currentColor;
        tap(a, 100, 100);
        a.colorsPanel.getChildAt(0).performClick();
        FillerDrawable filler = (FillerDrawable) a.filler;
        // The pool size is noted so the end of the test can check that the press left the pool as
        // large as before.
        int pool = filler.bitmapPool.size();

        // The picker samples half its height above the finger: hold just below area A's centre.
        float offset = a.getResources().getDimensionPixelSize(R.dimen.floating_view_container_size) / 2f
                / a.photoView.getScale();
        touch(a, MotionEvent.ACTION_DOWN, 100, 100 + offset);
        // The finger is held without moving for 700 ms, long enough for the picker to show and
        // take its snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, a.findViewById(R.id.color_picker_floating_view_container).getVisibility());
        assertNotNull(filler.snapshot);
        touch(a, MotionEvent.ACTION_UP, 100, 100 + offset);
        TestSupport.settle();

        // The picked colour is the green under area A, and the palette selects its matching entry.
        assertEquals(green, a.currentColor);
        assertTrue(a.colorsPanel.getChildAt(3).isSelected());
        assertFalse(a.colorsPanel.getChildAt(0).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.color_picker_floating_view_container).getVisibility());
        assertNull(filler.snapshot);
        assertEquals(pool, filler.bitmapPool.size());
        assertEquals(1, a.filler.getTasks().size()); // the press filled nothing
    }

    @Test
    public void aLongPressOutsideThePageLeavesTheColour() throws Exception {
        ColorActivity a = open("pumpkin_01");
        touch(a, MotionEvent.ACTION_DOWN, 100, 5); // samples above the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(a, MotionEvent.ACTION_UP, 100, 5);
        TestSupport.settle();
        // The colour stays the first palette entry's red, and that entry stays selected.
        assertEquals(RED, a.currentColor);
        assertTrue(a.colorsPanel.getChildAt(0).isSelected());
    }

    @Test
    public void pinchZoomAndPanMoveThePage() throws Exception {
        ColorActivity a = open("pumpkin_01");
        PhotoView view = a.photoView;
        float before = view.getScale();
        long t = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1: the first finger goes down alone, and the second joins on
        // the first loop pass.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        float cx = 160, cy = 190;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 90, cy - 90, 0));
        // Over 21 events the fingers move apart diagonally around (160,190), from 90 to 150 px
        // each way in steps of 3 px; the first event puts pointer 1 down and the last lifts it,
        // with index 1 shifted into the action's pointer index bits.
        for (int i = 0; i <= 20; i++) {
            float d = 90 + i * 3;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - d;
            at[0].y = cy - d;
            at[1].x = cx + d;
            at[1].y = cy + d;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == 20 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The remaining finger comes up where it last stood, at (cx-150, cy-150).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, cx - 150, cy - 150, 0));
        TestSupport.settle();
        float zoomed = view.getScale();
        // The finger spacing grew from 90 to 150 px, a ratio of about 1.67, and the scale must
        // grow by more than 1.3 times.
        assertTrue("scale " + zoomed, zoomed > before * 1.3f);

        // One finger pans the zoomed page by the finger's way.
        float[] origin = {0, 0};
        // The image origin's place in the view is noted before the pan, so the shift can be
        // measured.
        view.getImageMatrix().mapPoints(origin);
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        // Ten moves of (2,3) px take the finger 20 right and 30 down; the origin must follow by
        // the same amount within half a pixel, at an unchanged scale.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 160 + i * 2, 200 + i * 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 180, 230, 0));
        TestSupport.settle();
        float[] moved = {0, 0};
        view.getImageMatrix().mapPoints(moved);
        assertEquals(origin[0] + 20, moved[0], 0.5f);
        assertEquals(origin[1] + 30, moved[1], 0.5f);
        assertEquals(zoomed, view.getScale(), 0.001f);
        assertEquals(0, a.filler.getTasks().size()); // neither gesture filled anything

        // Taps still land on the image point under the finger.
        tap(a, 100, 100);
        assertEquals(RED, pixel(a, 100, 100));
        assertEquals(0, pixel(a, 10, 10));
    }

    @Test
    public void leavingSavesTheWorkAndTheReopenedPageShowsItsColours() throws Exception {
        ColorActivity a = open("pumpkin_01");
        tap(a, 100, 100);
        a.findViewById(R.id.action_back).performClick();
        // After back, the lifecycle is run through to destroy, and settle lets saving finish
        // before the files are checked.
        controller.pause().stop().destroy();
        TestSupport.settle();
        String dir = FilePaths.getUnzipDir(a, "pumpkin_01");
        for (String part : new String[]{"output", "task", "work"}) {
            // File.length is 0 for a file that is absent, so this fails both when a part is
            // missing and when it is empty.
            assertTrue(part, new File(dir, part).length() > 0);
        }

        TestSupport.reset(); // as after a restart of the app
        ColorActivity b = open("pumpkin_01");
        assertEquals(RED, pixel(b, 100, 100));
        assertEquals(0, pixel(b, 10, 10));
        assertEquals(1, b.filler.getTasks().size());
        // The restored task is the last one on area A, so the same colour clears it.
        tap(b, 100, 100);
        assertEquals(Color.WHITE, pixel(b, 100, 100));
    }

    @Test
    public void backLeavesTheScreenAfterClosingAnOpenFillMenu() throws Exception {
        ColorActivity a = open("pumpkin_01");
        a.fillMenuButton.getMenuButton().performClick();
        assertTrue(a.fillMenuButton.isOpened());
        // The first back press only closes the open menu and leaves the screen running; the
        // layout's back button then finishes it.
        a.onBackPressed();
        assertFalse(a.fillMenuButton.isOpened());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.action_back).performClick();
        assertTrue(a.isFinishing());
    }
}
