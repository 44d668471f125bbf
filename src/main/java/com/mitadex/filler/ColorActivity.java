/*
 * Runs a coloring screen for the image whose id arrives in the intent. A PhotoView shows a
 * FillerDrawable built from FillerData, and taps, drags and long presses on it become FillTasks or
 * color picks sent to the FillController. onCreate wires the buttons, the palette and the saved
 * fill type. onResume loads the data, either from the FillerDataLoader cache or asynchronously
 * into onLoaded, unless the ColorService still has work for the image, in which case a downloading
 * dialog is shown first. The filler calls refresh() after each edit, which marks the screen dirty,
 * and onPause then writes the preview, output and tasks back through the loader.
 */
package com.mitadex.filler;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.mitadex.book.activity.ShareActivity;
import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.feature.color.BitmapCallbacks;
import com.mitadex.book.feature.color.ColorWheelBottomSheetFragment;
import com.mitadex.book.feature.color.CustomColorPickerFragment;
import com.mitadex.book.feature.color.DownloadingDialogFragment;
import com.mitadex.book.feature.color.DrawBrushActionImageView;
import com.mitadex.book.feature.color.FastFillActionImageView;
import com.mitadex.book.feature.color.FillActionImageView;
import com.mitadex.book.feature.color.FillTypeListener;
import com.mitadex.book.feature.color.TextureActionImageView;
import com.mitadex.book.feature.color.TextureBitmapLoader;
import com.mitadex.book.feature.color.TextureBottomSheetFragment;
import com.mitadex.book.feature.color.TextureSelectListener;
import com.mitadex.book.feature.color.UserGuideFragment;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.book.model.DownloadItem;
import com.mitadex.book.service.ColorService;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.book.view.FloatColorPickerView;
import com.mitadex.book.view.FrameLayoutEx;
import com.mitadex.book.view.ModalTouchListener;
import com.mitadex.book.view.SeekBarStyler;
import com.mitadex.book.view.floatingactionbutton.FloatingActionButton;
import com.mitadex.book.view.floatingactionbutton.FloatingActionMenu;
import com.mitadex.photoview.DragListener;
import com.mitadex.photoview.GestureListener;
import com.mitadex.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements every callback its collaborators need, so this one instance listens for clicks,
 * texture selection and texture bitmaps, service events, modal touches on the content container,
 * data loading, filler refreshes, and drag and gesture events from the PhotoView.
 */
public class ColorActivity extends AppCompatActivity implements View.OnClickListener, BitmapCallbacks.BitmapCallback, TextureSelectListener, ColorService.ServiceListener, ModalTouchListener, FillerDataLoader.LoadCallback, Refreshable, DragListener, GestureListener {
    public static final String TAG = "ColorActivity";
    PhotoView photoView;
    ImageView undoButton;
    ImageView redoButton;
    ImageView publishButton;
    ViewGroup customActionBar;
    ViewGroup bottomPanel;
    String imgRawId;
    Bitmap maskBitmap;
    /**
     * Set to true inside refresh() after each filler change and cleared by saveFillerState() once
     * the state is saved, so a pause with no edits writes nothing.
     */
    boolean dirty = false;
    SeekBarStyler brushController;
    PopupWindow brushPopup;
    VerticalSeekBar brushSeekBar;
    /**
     * Recomputed by setBrushSize() as (progress + 1) * 20, so the initial 10 only lasts until
     * onCreate restores the stored progress.
     */
    int brushSize = 10;
    /**
     * Stays null until applyFillerData() succeeds, so every gesture, undo and redo path checks it
     * before use.
     */
    FillController filler;
    /**
     * 1, 2 and 3 are chosen by the solid, linear-gradient and radial-gradient buttons, and 4 is
     * brush drawing, which many branches below treat specially.
     */
    int fillType = 1;
    /**
     * Holds each listener once; addFillTypeListener() skips duplicates and pushes the current type
     * to each new entry.
     */
    private List<FillTypeListener> fillTypeListeners = new ArrayList<>();
    /**
     * Set only by updateFillTypes(), so it always holds the last non-brush type; the fill menu
     * button and texture removal use it to leave brush mode.
     */
    int lastFillType = fillType;
    /**
     * Last fill type that is not the brush.
     */
    int lastNonDrawFillType = 1;
    /**
     * Palette swatches in group order; each view's tag holds its index, which is persisted when
     * the swatch is chosen.
     */
    ArrayList<ColorView> colorViews;
    private TextureBitmapLoader textureController;
    /**
     * Filled by onBitmapReady() and attached to each fill task while non-null; cleared when the
     * texture is deselected.
     */
    Bitmap textureBitmap;
    boolean pendingFlag = false;
    /**
     * While true, drag gestures go to the filler's fastFill calls instead of the brush;
     * setFillMode(4) forces it off.
     */
    boolean fastFillMode = false;
    /**
     * Color applied to every new FillTask; updated by swatches, the color seek bar and the
     * long-press picker.
     */
    int currentColor = Color.BLACK;
    private FrameLayout colorPickerContainer;
    private FloatColorPickerView colorPickerIcon;
    private FrameLayoutEx contentContainer;
    private DownloadingDialogFragment downloadingDialog;
    private LinearLayout loadingView;
    FastFillActionImageView slideToColorButton;
    FloatingActionButton fillPureButton;
    FloatingActionButton fillLinearButton;
    FloatingActionButton fillRadialButton;
    FillActionImageView fillMenuButton;
    TextureActionImageView textureButton;
    DrawBrushActionImageView brushImageView;
    LinearLayout colorsPanel;
    ColorSeekBar colorSeekBar;
    /**
     * The data the filler was built from; saveFillerState() writes the edited bitmaps and tasks
     * back into it before caching.
     */
    FillerData fillerData;
    private FillerDataLoader fillerCache;
    private UserGuideFragment userGuideFragment;
    private String colorFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView so the layout is inflated into a window
        // that has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_color);

        colorPickerContainer = (FrameLayout) findViewById(R.id.color_picker_floating_view_container);
        colorPickerIcon = (FloatColorPickerView) findViewById(R.id.color_picker_icon);

        // Both stored types are read before any listener is registered, so addFillTypeListener()
        // below already pushes the restored type.
        fillType = PreferenceStore.getColorLastFillType(getApplicationContext());
        lastFillType = PreferenceStore.getColorLastOilFillType(getApplicationContext());

        contentContainer = (FrameLayoutEx) findViewById(R.id.content_container);
        // The container asks this activity, as ModalTouchListener, whether the fill menu is open
        // and whether a touch falls inside it.
        contentContainer.setColorPageModalController(this);

        findViewById(R.id.action_back).setOnClickListener(this);
        slideToColorButton = (FastFillActionImageView) findViewById(R.id.action_slide_to_color);
        slideToColorButton.setOnClickListener(this);
        // Registering calls onFillTypeChange at once, so the button shows the restored type before
        // setFillMode() runs.
        addFillTypeListener(slideToColorButton);

        undoButton = (ImageView) findViewById(R.id.action_undo);
        undoButton.setOnClickListener(this);

        redoButton = (ImageView) findViewById(R.id.action_redo);
        redoButton.setOnClickListener(this);

        publishButton = (ImageView) findViewById(R.id.action_publish);
        publishButton.setOnClickListener(this);

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        customActionBar = (ViewGroup) findViewById(R.id.custom_actionbar);
        bottomPanel = (ViewGroup) findViewById(R.id.bottom_panel);

        photoView = (PhotoView) findViewById(R.id.photoview);
        photoView.setScaleFactor(3.0f);
        // Pads the image by the action bar height on top and the bottom panel height below, plus
        // 10px on every side, so the picture is not hidden; with a 56px bar and a 120px panel the
        // padding is 10, 66, 10, 130.
        bottomPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int bottomHeight = bottomPanel.getMeasuredHeight();
                Log.d(TAG, "bottomPanel@height: @onLayoutChange" + bottomHeight + " padding top:" + photoView.getPaddingTop());

                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.default_action_bar_height);
                int defaultPadding = 10;
                photoView.setPadding(defaultPadding, actionBarHeight + defaultPadding, defaultPadding, bottomHeight + defaultPadding);

            }
        });

        fillMenuButton = (FillActionImageView) findViewById(R.id.fab_fill_menu);
        addFillTypeListener(fillMenuButton);
        // While the menu is open the PhotoView stops reacting, so a tap meant to close the menu
        // does not also fill a region.
        fillMenuButton.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                Log.d(TAG, "onMenuToggle: " + opened);
                if (opened) {
                    updateFillIcons();
                    photoView.setInteraction(false);
                } else {
                    photoView.setInteraction(true);
                }
            }
        });
        // In brush mode the menu button does not open; it switches straight back to the last
        // non-brush type held in lastFillType.
        fillMenuButton.getMenuButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fillType == 4) {
                    setFillMode(lastFillType);
                } else {
                    fillMenuButton.toggle();
                }
            }
        });

        photoView.setPhotoViewGestureListener(this);
        photoView.setPhotoViewDragListener(this);

        // Without an intent or an image id, setup stops here and the fill buttons, palette,
        // texture loader and cache stay unset.
        if (getIntent() == null) return;
        imgRawId = getIntent().getStringExtra("img_raw_id");
        colorFrom = getIntent().getStringExtra("color_from");

        if (TextUtils.isEmpty(imgRawId)) return;

        fillPureButton = (FloatingActionButton) findViewById(R.id.fab_fill_pure);
        fillPureButton.setOnClickListener(this);

        fillLinearButton = (FloatingActionButton) findViewById(R.id.fab_fill_linear);
        fillLinearButton.setOnClickListener(this);

        fillRadialButton = (FloatingActionButton) findViewById(R.id.fab_fill_radial);
        fillRadialButton.setOnClickListener(this);

        brushImageView = (DrawBrushActionImageView) findViewById(R.id.brush_iv);
        brushImageView.setOnClickListener(this);
        addFillTypeListener(brushImageView);

        colorSeekBar = (ColorSeekBar) findViewById(R.id.color_seek_bar);
        // Passes false so the color reported by the bar is not written back into the same bar.
        colorSeekBar.setOnSeekBarChangeListener(new ColorSeekBar.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(ColorSeekBar colorSeekBar) {
                setCurrentColor(colorSeekBar.getSelectedColor(), false);
            }
        });

        colorsPanel = (LinearLayout) findViewById(R.id.colors_panel);

        // Only a non-brush type is kept here, so lastNonDrawFillType never holds 4.
        if (fillType != 4) {
            lastNonDrawFillType = fillType;
        }
        // The palette must exist before setFillMode() below, so that updateFillTypes() can reach
        // the swatches.
        initColorPanel();

        findViewById(R.id.iv_color_palette).setOnClickListener(this);
        textureButton = (TextureActionImageView) findViewById(R.id.iv_texture);
        textureButton.setOnClickListener(this);
        addFillTypeListener(textureButton);

        // The loader reports back through this activity; prepare() runs once here, and dispose()
        // is called in onDestroy.
        textureController = new TextureBitmapLoader(getApplicationContext(), this);
        textureController.prepare();

        fillerCache = FillerDataLoader.getInstance();

        // Returns null when the asset cannot be opened; the result is handed to each filler built
        // in applyFillerData().
        maskBitmap = loadMaskBitmap(getResources(), "masks/mask01.png");

        // Reapplies the restored type: it sets the PhotoView mode, updates the swatches and
        // persisted types, and notifies the listeners.
        setFillMode(fillType);

        // The stored seek-bar progress is converted to a stroke width and written back unchanged.
        setBrushSize(PreferenceStore.getColorLastDrawerWidth(getApplicationContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Increments the stored launch counter on every resume, not just on the first start.
        PreferenceStore.setColorLaunchTime(getApplicationContext(), PreferenceStore.getColorLaunchTime(getApplicationContext()) + 1);

        // Loads only once per instance, so coming back from the background keeps the current
        // filler. If the image is not yet allowed but the service has work for it, a downloading
        // dialog is shown and this activity becomes the service listener. A screen restored in a
        // new process resumes before the service is created; it loads at once.
        if (filler == null) {
            // A null service instance also leads to a direct load, so a screen restored in a new
            // process is not left waiting for a dialog.
            if (ColorService.getInstance() == null || ColorService.getInstance().isAllowed(imgRawId)) {
                loadFillerData();
            } else if (ColorService.getInstance().hasWork(imgRawId)) {
                ColorService.getInstance().setListener(this);
                showDownloadingDialog();
            }
        }

        Analytics.logPageVisit("color_page_visit");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, but saveFillerState() returns early unless there is an unsaved
        // edit.
        saveFillerState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is placed from the brush button's screen position, which a configuration
        // change can move, so it is closed instead.
        if (brushPopup != null && brushPopup.isShowing()) brushPopup.dismiss();
    }

    @Override
    public void onLoaded(FillerData data) {
        applyFillerData(data);
    }

    @Override
    public void onError(Exception e) {
        // Any load failure shows the exception text and closes the screen, because there is
        // nothing to color without data.
        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void applyFillerData(FillerData data) {
        // Start filler.
        fillerData = data;
        try {
            // The constructor may throw FillerException, which is caught below and also closes the
            // activity.
            filler = new FillerDrawable(getResources(), data.getRaw(), data.getMap(), data.getOutput());
            // Saved tasks are restored only when present, so a fresh image starts with empty
            // history.
            if (data.getTasks() != null) {
                filler.setTasks(data.getTasks());
            }
            filler.setMaskBitmap(maskBitmap);
            // The cast holds because filler was just created as a FillerDrawable.
            photoView.setImageDrawable((FillerDrawable) filler);
            // Registers this activity as the Refreshable target, so later edits reach refresh().
            filler.setCallback(this);
            hideLoading();
            // Also closes the downloading dialog when the load came after the service finished its
            // work.
            dismissDownloadingDialog();
            photoView.invalidate();

            // The undo and redo icons are only switched to their enabled state here. A positive
            // getUndoCount() enables undo and a positive getRedoCount() enables redo, matching refresh().
            if (filler.getUndoCount() > 0) {
                undoButton.setImageResource(R.drawable.ic_previous_step);
            }
            if (filler.getRedoCount() > 0) {
                redoButton.setImageResource(R.drawable.ic_next_step);
            }
        } catch (FillerException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Sets the fill type used by the tap and draw gestures that follow.
     */
    public void setFillMode(int fillType) {
        // The new type is stored first because resetFillTypes(), updateFillTypes() and the
        // listeners all read the field.
        this.fillType = fillType;
        if (this.fillType == 4) {
            // Special case: draw mode and fast mode can't coexist.
            fastFillMode = false;
            photoView.setMode(PhotoView.ViewMode.MODE_DRAW);
            resetFillTypes();
        } else {
            // With fast fill on, the view stays in draw mode so drags keep reaching the fastFill
            // path.
            if (!fastFillMode) photoView.setMode(PhotoView.ViewMode.MODE_NORMAL);
            else photoView.setMode(PhotoView.ViewMode.MODE_DRAW);
            // Recording the type here is what makes lastFillType track the last non-brush choice.
            updateFillTypes();
        }
        // The brush type 4 is persisted too, so the screen can reopen in brush mode.
        PreferenceStore.setColorLastFillType(getApplicationContext(), fillType);
        notifyFillListeners();
    }

    /**
     * Only the PhotoView mode and the flag change; the caller updates the button icon.
     */
    public void setFastFillEnabled(boolean enabled) {
        if (enabled) {
            photoView.setMode(PhotoView.ViewMode.MODE_DRAW);
        } else {
            photoView.setMode(PhotoView.ViewMode.MODE_NORMAL);
        }
        fastFillMode = enabled;
    }

    /**
     * Swatches are restyled for the type, and it is persisted as the last non-brush type that
     * onCreate restores.
     */
    private void updateFillTypes() {
        if (colorViews != null) {
            for (ColorView v : colorViews) v.setFillType(fillType);
        }
        lastFillType = fillType;
        PreferenceStore.setColorLastOilFillType(getApplicationContext(), lastFillType);
    }

    /**
     * Matches swatches by exact ARGB value, so duplicate colors are all selected and an unmatched
     * color selects none, while currentColor is still set; the index is not persisted here.
     */
    private void selectColorView(int color) {
        if (colorViews != null) {
            for (ColorView v : colorViews) {
                if (v.getColor() == color) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
            setCurrentColor(color, true);
        }
    }

    /**
     * In brush mode the swatches are shown in solid style, type 1, whatever gradient was last
     * chosen.
     */
    private void resetFillTypes() {
        if (colorViews != null) {
            for (ColorView v : colorViews) v.setFillType(1);
        }
    }

    /**
     * Opens the asset and returns null if that fails; otherwise decodes it as a mutable bitmap at
     * full resolution, since inSampleSize is 1.
     */
    public static Bitmap loadMaskBitmap(Resources resources, String fileName) {
        AssetManager assets = resources.getAssets();
        InputStream inputStream;
        try {
            inputStream = assets.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inDensity = resources.getDisplayMetrics().densityDpi;
        // Mutable so that code drawing with the mask may write into it.
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            // The stream is closed whether decoding worked or not; a close failure is only logged.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "dimension: " + (new Point(bitmap.getWidth(), bitmap.getHeight())).toString());
        // 2 << 19 is 1,048,576, so this logs the size in MiB; a 512 by 512 ARGB_8888 bitmap has
        // 1,048,576 bytes and logs 1.0.
        Log.d(TAG, "size: " +
                (bitmap.getByteCount() * 1.0f / ((float) (2 << 19))));

        return bitmap;
    }

    /**
     * Builds the palette from the last color group used. A stored index that is not below the
     * group's color count after removeUnsetColors(), as after the palette was edited shorter or
     * replaced, selects the first color.
     */
    public void initColorPanel() {
        // The group is looked up by the slug of the last color wheel choice.
        String lastGroupSlug = PreferenceStore.getColorWheelLastSlug(getApplicationContext());
        ColorGroup group =
                ColorGroupRepository.getInstance().findGroup(lastGroupSlug);

        // Unset colors are dropped before counting, so indices and tags refer only to usable
        // colors.
        group.removeUnsetColors();
        colorViews = new ArrayList<>();

        int colorCount = group.getColorCount();
        for (int i = 0; i < colorCount; i++) {
            ColorView colorView = (ColorView) LayoutInflater.
                    from(this).inflate(R.layout.color_view, colorsPanel, false);
            colorView.setClickable(true);

            colorsPanel.addView(colorView);

            colorViews.add(colorView);

            colorView.setColor(group.getParsedColor(i));
            colorView.setOnClickListener(colorClickListener);
            // The tag is the swatch's index in the trimmed group; onColorViewSelected() persists
            // it as an Integer.
            colorView.setTag(i);

            // New swatches take the last non-brush type, even when the screen starts in brush
            // mode.
            colorView.setFillType(lastFillType);
        }

        int selectedIndexInGroup = PreferenceStore.getColorWheelLastIndexInGroup(getApplicationContext());
        if (selectedIndexInGroup >= colorViews.size()) selectedIndexInGroup = 0;
        colorViews.get(selectedIndexInGroup).setSelected(true);
        // Passing true also moves the color seek bar to this color.
        setCurrentColor(colorViews.get(selectedIndexInGroup).getColor(), true);
    }

    /**
     * selectedIndex must be below the color count after removeUnsetColors(); unlike
     * initColorPanel() there is no fallback to 0.
     */
    public void updateColorPanel(ColorGroup group, int selectedIndex) {
        Log.d(TAG, "updateColorPanel: ");
        group.removeUnsetColors();
        int colorCount = group.getColorCount();

        // Both the views and the list are cleared so tags restart at 0 and match the new group.
        colorsPanel.removeAllViews();
        colorViews.clear();

        for (int i = 0; i < colorCount; i++) {
            ColorView colorView = (ColorView) LayoutInflater.
                    from(this).inflate(R.layout.color_view, colorsPanel, false);
            colorView.setClickable(true);
            colorView.setSelected(false);

            colorsPanel.addView(colorView);

            colorViews.add(colorView);

            colorView.setColor(group.getParsedColor(i));
            colorView.setOnClickListener(colorClickListener);
            colorView.setTag(i);

            colorView.setFillType(lastFillType);
        }

        colorViews.get(selectedIndex).setSelected(true);
        setCurrentColor(colorViews.get(selectedIndex).getColor(), true);
        // Persisting the index lets initColorPanel() restore this swatch next time.
        PreferenceStore.setColorWheelLastIndexInGroup(getApplicationContext(), selectedIndex);
    }

    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from any other view type are ignored.
            if (!(v instanceof ColorView)) return;
            onColorViewSelected((ColorView) v);
        }
    };

    /**
     * Pass false when the seek bar itself reported the color, so the bar is not set again from its
     * own value.
     */
    public void setCurrentColor(int color, boolean notifyColorSeekBar) {
        currentColor = color;
        if (colorSeekBar != null && notifyColorSeekBar) colorSeekBar.setColor(currentColor);
    }

    public void showTextureSheet() {
        // Delayed by the fast ripple duration so the button's touch feedback is seen before the
        // sheet covers it.
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new TextureBottomSheetFragment().show(getSupportFragmentManager(), TextureBottomSheetFragment.TAG);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    public void showBrushPopupDelayed() {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBrushPopup();
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
        // Interaction is turned off right away rather than when the popup appears; the popup's
        // dismiss listener turns it back on.
        photoView.setInteraction(false);
    }

    @Override
    public boolean isModalActive() {
        // The menu being open counts as a modal state; the container passes its touches through
        // the two methods below.
        return fillMenuButton != null && fillMenuButton.isOpened();
    }

    @Override
    public void onTouchReleased() {
        if (fillMenuButton != null && fillMenuButton.isOpened()) {
            // A touch released while the menu is open closes it with animation.
            fillMenuButton.close(true);
        }
    }

    @Override
    public boolean isPointInside(int x, int y) {
        if (fillMenuButton != null && fillMenuButton.isOpened()) {
            // Reports a hit only while the menu is open; otherwise every point counts as outside.
            return FillerUtils.isInside(fillMenuButton, x, y);
        }
        return false;
    }

    public void showColorWheel() {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new ColorWheelBottomSheetFragment().show(getSupportFragmentManager(), ColorWheelBottomSheetFragment.TAG);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    public void showCustomColorPicker(final String groupSlug, final CustomColorPickerFragment.OnPaletteChangedListener callback) {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomColorPickerFragment dialogFragment = new CustomColorPickerFragment();
                Bundle args = new Bundle();
                args.putString("custom_color_group_slug", groupSlug);
                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), CustomColorPickerFragment.TAG);
                // The callback is attached after show(), on the same fragment instance.
                dialogFragment.setCallback(callback);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open fill menu and leaves the screen only on a second press.
        if (fillMenuButton.isOpened()) {
            fillMenuButton.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the filler and the texture loader when the activity ends; either may still be
        // null if setup stopped early.
        if (filler != null) filler.close();
        if (textureController != null) textureController.dispose();
    }

    public static void start(Context context, String imgRawId, String colorFrom) {
        Log.d(TAG, "start: xxx");
        // The extra keys must match those read in onCreate.
        Intent intent = new Intent(context, ColorActivity.class);
        intent.putExtra("img_raw_id", imgRawId);
        intent.putExtra("color_from", colorFrom);
        context.startActivity(intent);
    }

    public void showDownloadingDialog() {
        // One dialog fragment is created lazily and reused for each later show.
        if (downloadingDialog == null) downloadingDialog = new DownloadingDialogFragment();
        downloadingDialog.show(getSupportFragmentManager(), DownloadingDialogFragment.TAG);
    }

    public void showLoading() {
        // Skipped once a filler exists, so a cached load does not flash the loading view.
        if (filler != null) return;
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);
    }

    public void dismissDownloadingDialog() {
        if (downloadingDialog != null) {
            try {
                // A failing dismiss is logged instead of thrown, so applyFillerData() still
                // finishes.
                downloadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadFillerData() {
        Log.d(TAG, "onDataLoadedSuccess: ");
        showLoading();
        // A cached entry is applied at once; otherwise the loader reports later through onLoaded()
        // or onError().
        FillerData cached = fillerCache.getCached(imgRawId);
        if (cached == null) {
            fillerCache.load(imgRawId, this);
        } else {
            Log.d(TAG, "yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy Get filler data from cache.");
            applyFillerData(cached);
        }
    }

    /**
     * The service's ready signal needs no action here.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onTextureSelected(DownloadItem item) {
        // A chosen item starts an asynchronous load whose bitmap comes back in onBitmapReady(); no
        // item clears the texture, dims the button and restores the last non-brush type.
        if (item != null) {
            textureController.loadTexture(item);
            textureButton.setAlpha(1.0f);
        } else {
            textureButton.setAlpha(0.3f);
            setFillMode(lastFillType);
            textureBitmap = null;
        }
        hideTextureSheet();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        Log.d(TAG, "onTextureBitmapLoaded: ");
        // A null bitmap leaves the current texture in place, and in brush mode the button is not
        // brightened.
        if (bitmap != null) {
            if (fillType != 4) {
                textureButton.setAlpha(1.0f);
            }
            textureBitmap = bitmap;
        }
    }

    public void hideTextureSheet() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TextureBottomSheetFragment.TAG);
        // Only a fragment of the expected type under that tag is hidden.
        if (fragment != null && fragment instanceof TextureBottomSheetFragment) {
            ((TextureBottomSheetFragment) fragment).hide();
        }
    }

    private void saveFillerState() {
        // Nothing is saved before a filler exists or when no edit has happened since the last
        // save.
        if (filler == null || fillerData == null) return;
        if (!dirty) return;
        // Preview, display bitmap and tasks are copied into the data before it goes to the cache,
        // so a later load can rebuild both the picture and the undo history.
        fillerData.setWork(filler.getPreviewBitmap());
        fillerData.setOutput(filler.getDisplayBitmap());
        fillerData.setTasks(filler.getTasks());

        PreferenceStore.setColorLastFillType(getApplicationContext(), fillType);
        fillerCache.save(imgRawId, fillerData);
        // Cleared only after the save call, so a failing save leaves the state marked unsaved.
        dirty = false;
    }

    private void onColorViewSelected(ColorView colorView) {
        if (colorViews != null) {
            // Clears every swatch before selecting the tapped one, so exactly one swatch is
            // selected afterwards.
            for (ColorView v : colorViews) {
                v.setSelected(false);
            }
        }
        colorView.setSelected(true);
        setCurrentColor(colorView.getColor(), true);
        // The tag set when the swatch was inflated gives the index that is persisted.
        PreferenceStore.setColorWheelLastIndexInGroup(getApplicationContext(), ((Integer) colorView.getTag()).intValue());
    }

    /**
     * Triggered by Interface Refreshable, which communicate with Filler drawable. If something is
     * modified and asks it to reflect on the user interface, it may invoke this method and do the
     * following update work.
     */
    @Override
    public void refresh() {
        Log.d(TAG, "onFillerUpdate...");
        // View.post runs the update on the UI thread, so the filler may call refresh() from
        // another thread.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                // Marking dirty here means every change the filler reports is saved on the next
                // pause.
                dirty = true;
                if (filler.getUndoCount() >= 1) {
                    undoButton.setImageResource(R.drawable.ic_previous_step);
                } else {
                    undoButton.setImageResource(R.drawable.ic_previous_disable);
                }

                if (filler.getRedoCount() >= 1) {
                    redoButton.setImageResource(R.drawable.ic_next_step);
                } else {
                    redoButton.setImageResource(R.drawable.ic_next_step_disable);
                }
            }
        });
    }

    /**
     * Without a filler this does nothing; the button icons change later, when the filler calls
     * refresh().
     */
    private void redo() {
        if (filler == null) return;
        Analytics.logEvent("color_page_btn_action", "redo_btn_click");
        filler.redo();
    }

    private void undo() {
        if (filler == null) return;
        Analytics.logEvent("color_page_btn_action", "undo_btn_click");
        filler.undo();
    }

    private void addFillTypeListener(FillTypeListener listener) {
        // The new listener is told the current type at once, so it never shows a stale state.
        if (!fillTypeListeners.contains(listener)) {
            fillTypeListeners.add(listener);
            listener.onFillTypeChange(fillType);
        }
    }

    private void notifyFillListeners() {
        // Each listener is told the same current fillType.
        if (fillTypeListeners != null && fillTypeListeners.size() > 0) {
            Iterator<FillTypeListener> iterator = fillTypeListeners.iterator();
            FillTypeListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                listener.onFillTypeChange(fillType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;

            case R.id.action_redo:
                redo();
                break;

            case R.id.action_undo:
                undo();
                break;

            case R.id.action_publish:
                ShareActivity.start(this, imgRawId, "go_to_share_page");
                Analytics.logEvent("color_page_btn_action", "publish_btn_click");
                break;

            case R.id.action_slide_to_color:
                // Fast fill cannot be toggled in brush mode, so the tap is dropped before anything
                // is logged.
                if (fillType == 4) {
                    return;
                }
                Analytics.logEvent("color_page_btn_action", "fast_fill_btn_click");
                // Toggles the mode, then the icon is set from the new flag value.
                setFastFillEnabled(!fastFillMode);
                if (fastFillMode) {
                    slideToColorButton.setImageResource(R.drawable.ic_slide_to_color_selected);
                } else {
                    slideToColorButton.setImageResource(R.drawable.ic_slide_to_color_unselected);
                }

                // The guide shows only when fast fill was just turned on and the guide check
                // allows it.
                if (fastFillMode && UserGuideFragment.shouldShowGuide(getApplicationContext(), "guide_type_fast_fill")) {
                    showUserGuide("guide_type_fast_fill");
                }

                break;

            case R.id.iv_texture:
                showTextureSheet();
                break;

            case R.id.iv_color_palette:
                showColorWheel();
                Analytics.logEvent("color_page_btn_action", "color_panel_btn_click");
                break;

            case R.id.brush_iv:
                // The first tap enters brush mode and resets the fast-fill icon, because
                // setFillMode(4) turns fast fill off; a tap while already drawing opens the size
                // popup, unless the guide is due.
                if (fillType != 4) {
                    slideToColorButton.setImageResource(R.drawable.ic_slide_to_color_unselected);
                    setFillMode(4);
                    if (UserGuideFragment.shouldShowGuide(getApplicationContext(), "guide_type_draw")) {
                        showUserGuide("guide_type_draw");
                    }
                } else {
                    if (UserGuideFragment.shouldShowGuide(getApplicationContext(), "guide_type_draw")) {
                        showUserGuide("guide_type_draw");
                    } else {
                        showBrushPopupDelayed();
                    }
                }
                Analytics.logEvent("color_page_btn_action", "drawer_btn_click");

                break;

            case R.id.fab_fill_pure:
                // Each fill button sets its type, refreshes the selected icons and closes the
                // menu.
                setFillMode(1);
                updateFillIcons();
                fillMenuButton.close(true);
                Analytics.logEvent("fill_type_change_category", "type_solid");
                break;

            case R.id.fab_fill_linear:
                setFillMode(2);
                updateFillIcons();
                fillMenuButton.close(true);
                Analytics.logEvent("fill_type_change_category", "type_linear_gradient");
                break;

            case R.id.fab_fill_radial:
                setFillMode(3);
                updateFillIcons();
                fillMenuButton.close(true);
                Analytics.logEvent("fill_type_change_category", "type_radial_gradient");
                break;
        }
    }

    private void updateFillIcons() {
        Log.d(TAG, "updateFillPopupImage: " + fillType);
        // In brush mode the gradient icons are left unchanged.
        if (fillType == 4) {
            return;
        }
        if (fillType == 2) {
            fillPureButton.setImageResource(R.drawable.ic_fill_pure_color);
            fillLinearButton.setImageResource(R.drawable.ic_fill_linear_gradient_selected);
            fillRadialButton.setImageResource(R.drawable.ic_fill_radial_gradient);
        } else if (fillType == 3) {
            fillPureButton.setImageResource(R.drawable.ic_fill_pure_color);
            fillLinearButton.setImageResource(R.drawable.ic_fill_linear_gradient);
            fillRadialButton.setImageResource(R.drawable.ic_fill_radial_gradient_selected);
        } else {
            fillPureButton.setImageResource(R.drawable.ic_fill_pure_color_selected);
            fillLinearButton.setImageResource(R.drawable.ic_fill_linear_gradient);
            fillRadialButton.setImageResource(R.drawable.ic_fill_radial_gradient);
        }
    }

    private void showUserGuide(String type) {
        // One guide fragment is reused; its arguments are replaced before every show.
        if (userGuideFragment == null) {
            userGuideFragment = new UserGuideFragment();
        }
        Bundle args = new Bundle();
        args.putString("user_guide_type", type);
        userGuideFragment.setArguments(args);
        userGuideFragment.show(getSupportFragmentManager(), UserGuideFragment.TAG);
    }

    private void showBrushPopup() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_popup_brush_seekbar, null);
        // Measured before the window is created, with the result wrapped to content size.
        popupView.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        brushPopup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        brushSeekBar = (VerticalSeekBar) popupView.findViewById(R.id.brush_seekbar);
        brushController = new SeekBarStyler();
        brushController.attachSeekBar(brushSeekBar);
        // The styler divides the bar into five segments.
        brushController.setMaxSegments(5);

        int defProgress = PreferenceStore.getColorLastDrawerWidth(getApplicationContext());
        // The bar starts at the stored progress, and the width is recomputed from it.
        brushSeekBar.setProgress(defProgress);
        setBrushSize(defProgress);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A background drawable lets the outside-touch setting below close the popup.
        brushPopup.setBackgroundDrawable(new BitmapDrawable());
        brushPopup.setOutsideTouchable(true);
        brushPopup.setFocusable(true);
        brushPopup.setTouchable(true);

        int[] xy = new int[2];
        brushImageView.getLocationOnScreen(xy);
        int popupWindowHigh = getResources().getDimensionPixelSize(R.dimen.brush_popup_window_high);

        int popupWindowWidth = getResources().getDimensionPixelSize(R.dimen.brush_popup_window_width);
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
        int buttonPadding = getResources().getDimensionPixelSize(R.dimen.color_bottom_action_padding);
        // Centers the popup over the button; with a 200px popup, a 56px button and 8px padding the
        // offset is (200 - 56 - 16) / 2 = 64.
        int offsetX = (popupWindowWidth - buttonWidth - buttonPadding * 2) / 2;
        // The popup's top sits popupWindowHigh above the button's top, moved down by one padding.
        brushPopup.showAtLocation(brushImageView, Gravity.NO_GRAVITY, xy[0] - offsetX, xy[1] - popupWindowHigh + buttonPadding);

        brushPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the setInteraction(false) done in showBrushPopupDelayed().
                photoView.setInteraction(true);
            }
        });
    }

    public void setBrushSize(int progress) {
        // Stores the raw progress, then maps it to a stroke width: progress 0 gives 20, and
        // progress 2 gives (2 + 1) * 20 = 60.
        PreferenceStore.setColorLastDrawerWidth(getApplicationContext(), progress);
        brushSize = (progress + 1) * 20;
    }

    @Override
    public void onDrawStart(float x, float y, float viewX, float viewY) {
        // Fast fill takes priority over the brush; both take the coordinates as given, truncated
        // to int, without the mapToAreaCoords() step used by taps.
        if (fastFillMode && filler != null) {
            Log.d(TAG, "onDrawStart#fastFill");
            FillTask task = new FillTask((int) x, (int) y);
            task.color = currentColor;
            task.type = fillType;
            if (textureBitmap != null) {
                task.texture = textureBitmap;
            }
            filler.fastFillStart(task, true);
        } else if (fillType == 4 && filler != null) {
            FillTask task = new FillTask((int) x, (int) y);
            task.color = currentColor;
            task.type = fillType;
            task.strokeWidth = brushSize;
            filler.drawStart(task, true);
        }
    }

    @Override
    public void onDrawMove(float dx, float dy, float x, float y, float viewX, float viewY) {
        // Follows the branch that started the gesture, provided the mode has not changed in
        // between.
        if (fastFillMode && filler != null) {
            Log.d(TAG, "onDrawMove#fastFill");
            filler.fastFillAddPoint((int) x, (int) y, true);
        } else if (fillType == 4 && filler != null) {
            filler.drawAddPoint((int) x, (int) y, true);
        }
    }

    @Override
    public void onDrawEnd(float x, float y, float viewX, float viewY) {
        // Ends the same kind of gesture that onDrawStart() began.
        if (fastFillMode && filler != null) {
            Log.d(TAG, "onDrawEnd#fastFill");
            filler.fastFillEnd();
        } else if (fillType == 4 && filler != null) {
            filler.drawEnd();
        }
    }

    @Override
    public void onDrawCancel() {
        // drawCancel() runs before fastFillCancel() when a gesture is cancelled.
        if (filler != null) {
            // Both are cancelled because the handler does not track which kind of gesture is in
            // progress.
            filler.drawCancel();
            filler.fastFillCancel();
        }
    }

    @Override
    public void onSingleTap(float x, float y, float viewX, float viewY) {
        if (filler == null) return;
        // The first two values returned here are used as the task coordinates. Brush taps go
        // through addTask; fill taps go through fill and carry the texture, if one is
        // loaded.
        int[] coord = filler.mapToAreaCoords((int) x, (int) y);
        if (fillType == 4) {
            // A brush tap records one point with the current stroke width.
            FillTask task = new FillTask(coord[0], coord[1]);
            task.type = 4;
            task.color = currentColor;
            task.strokeWidth = brushSize;
            filler.addTask(task);
        } else {
            FillTask task = new FillTask(coord[0], coord[1]);
            task.type = fillType;
            task.color = currentColor;
            if (textureBitmap != null) {
                task.texture = textureBitmap;
            }
            // Fill taps pass true as the second argument, as the drag handlers do.
            filler.fill(task, true);
        }
    }

    @Override
    public boolean onLongPress(float x, float y, float viewX, float viewY) {
        // Returns false with no filler, so the view handles the long press itself.
        if (filler == null) return false;
        Log.d(TAG, "onLongPress: x:" + x + " y:" + y + " vx:" + viewX + " vy:" + viewY);
        // The snapshot is released in onLongPressRelease() after the final pick.
        filler.takeSnapshot();
        updateFloatingPicker(viewX, viewY, false);
        colorPickerContainer.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onLongPressRelease(float x, float y) {
        if (filler == null) return;
        // The picker is hidden first; the final pick with select true then chooses any swatch of
        // the same color.
        colorPickerContainer.setVisibility(View.GONE);
        updateFloatingPicker(x, y, true);
        filler.releaseSnapshot();
    }

    @Override
    public void onDragMove(float dx, float dy, float x, float y, float viewX, float viewY) {
        // During a long-press drag the floating picker follows the finger.
        updateFloatingPicker(viewX, viewY, false);
    }

    @Override
    public void onDragBegin(float x, float y, float viewX, float viewY) {

    }

    @Override
    public void onDragEnd(float x, float y, float viewX, float viewY) {

    }

    private void updateFloatingPicker(float x, float y, boolean select) {
        if (filler == null) return;
        // The container is square, so width and height use the same dimension.
        int cw = getResources().getDimensionPixelSize(R.dimen.floating_view_container_size);
        int ch = getResources().getDimensionPixelSize(R.dimen.floating_view_container_size);
        // The container is centered horizontally on the touch and ends at it; with a 120px
        // container and a touch at (300, 500) it sits at (240, 380).
        colorPickerContainer.setX(x - cw / 2);
        colorPickerContainer.setY(y - ch);
        // The color is sampled half a container above the finger, at (300, 440) in that example,
        // so the fingertip does not hide the sampled point.
        float[] mapped = photoView.mapTouchToImage(x, y - ch / 2);
        int color = filler.pickColor((int) mapped[0], (int) mapped[1]);
        Log.d(TAG, "pickColor#currentColor: " + color);
        // A pick of 0 shows a transparent icon and never changes the selection, so a fully
        // transparent pixel never becomes the current color.
        if (color == 0) {
            colorPickerIcon.setColor(Color.parseColor("#00FFFFFF"));
        } else {
            Log.d(TAG, "updateFloatingView: " + color);
            colorPickerIcon.setColor(color);
            if (select) selectColorView(color);
        }
    }
}
